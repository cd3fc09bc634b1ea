/*
 * Exercises the configuration failures of client construction. Each missing system property must
 * be named in the message, and every password value that cannot be decoded must end in one fixed
 * message. The BeforeEach clears both properties, so each test sets only what it needs.
 */
package com.ec.frmw.report.jasper.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The factory's error paths, which show only before a proxy has been created in the JVM.
 */
public class JasperServicesFactoryTest {

	/**
	 * These property names are shared through the package with the other test classes, which set
	 * them before building clients.
	 */
	static final String USERID = "com.ec.jasper.services.userid";
	static final String PASSWD = "com.ec.jasper.services.passwd";

	@BeforeEach
	public void clearProperties() {
		System.clearProperty(USERID);
		System.clearProperty(PASSWD);
	}

	@Test
	public void missingPropertiesAreReported() {
		System.setProperty(PASSWD, JasperServicesClientTest.ENCRYPTED_PASSWORD);
		JasperServiceException e = assertThrows(JasperServiceException.class,
				() -> new JasperServicesClient("http://127.0.0.1:1", "u1"));
		// The message must quote the missing name in single quotes; the message itself is passed
		// as the failure text, so a mismatch shows what was actually thrown.
		assertTrue(e.getMessage().contains("'" + USERID + "'"), e.getMessage());

		System.clearProperty(PASSWD);
		System.setProperty(USERID, "jasper");
		e = assertThrows(JasperServiceException.class, () -> new JasperServicesClient("http://127.0.0.1:1", "u1"));
		assertTrue(e.getMessage().contains("'" + PASSWD + "'"), e.getMessage());
	}

	@Test
	public void undecodablePasswordIsWrapped() {
		System.setProperty(USERID, "jasper");
		// Not Base64 text; Base64 of too few bytes; Base64 of a block that was not encrypted with the key.
		for (String value : new String[] { "not base64!", "aGVsbG8=", "MDEyMzQ1Njc4OWFiY2RlZg==" }) {
			// Each value fails at a different step (the Base64 decoder, the cipher's block size,
			// the padding check after decryption), and all three must produce the same wrapped
			// message; the value is passed as the failure text to show which one broke.
			System.setProperty(PASSWD, value);
			JasperServiceException e = assertThrows(JasperServiceException.class,
					() -> new JasperServicesClient("http://127.0.0.1:1", "u1"), value);
			assertEquals("Not able to decode encrypted password for JasperServices user.", e.getMessage());
		}
	}
}
