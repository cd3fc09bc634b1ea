/*
 * Decrypts a configured password in three steps: it trims the text, decodes it from Base64, then
 * AES-decrypts the bytes with the fixed class key and reads the result as UTF-8. A Base64 error is
 * rethrown as IllegalBlockSizeException, so callers handle every bad value through the cipher
 * exceptions the method already declares.
 */
package com.ec.eccore.util.security;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns a configured, encrypted password back into the clear text that BASIC authentication needs.
 * 
 * An encrypted value is the Base64 text of the password encrypted with AES/ECB/PKCS5Padding under KEY, as made by
 * <code>openssl enc -aes-128-ecb -K 65632d6a61737065722d736563726574 -base64</code>.
 *
 */
public class Secret {

	/**
	 * A 16-character literal taken as US-ASCII gives 16 key bytes, so the cipher runs as AES-128.
	 */
	private static final byte[] KEY = "ec-jasper-secret".getBytes(StandardCharsets.US_ASCII);

	/**
	 * Decrypts an encrypted password.
	 * 
	 * @param encrypted
	 *            Base64 text of the encrypted password.
	 * @return the password in the clear.
	 * @throws IllegalBlockSizeException
	 *             also when the value is not Base64 text.
	 */
	public static String decode(String encrypted) throws InvalidKeyException, NoSuchPaddingException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
		byte[] bytes;
		try {
			// Trimming drops surrounding whitespace, such as a trailing newline in a property
			// value; the basic decoder rejects every other character outside the Base64 alphabet.
			bytes = Base64.getDecoder().decode(encrypted.trim());
		} catch (IllegalArgumentException e) {
			throw new IllegalBlockSizeException("Not Base64 text: " + e.getMessage());
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		// doFinal strips the PKCS5 padding; input whose length is not a multiple of 16 bytes
		// throws IllegalBlockSizeException, and a wrong key usually ends in BadPaddingException.
		return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
	}
}
