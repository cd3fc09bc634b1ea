package com.ec.frmw.report.jasper.client;

/**
 * 
 * Exception thrown by JasperServicesClient instances. The exception is thrown if invocation of the JasperServices REST
 * interface fails.
 *
 */
public class JasperServiceException extends Exception {

	/**
	 * Fixed so that serialized instances stay compatible across builds of this class.
	 */
	private static final long serialVersionUID = -7396856030699749982L;

	public JasperServiceException() {
		super();
	}

	public JasperServiceException(String message) {
		super(message);
	}

	public JasperServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
