/*
 * Checks that credentials the server refuses surface as a JasperServiceException whose cause is
 * the JAX-RS NotAuthorizedException. The server accepts only another-pw, while the properties
 * carry the same encrypted value the main test uses, so the two sides disagree. The finally block
 * stops the server even when an assertion fails.
 */
package com.ec.frmw.report.jasper.client;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.NotAuthorizedException;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import jasperservices.JasperServicesStub;

/**
 * A password the server refuses; a class of its own, since the factory keeps its first proxy.
 */
public class JasperServicesClientUnauthorizedTest {

	@Test
	public void refusedCredentialsFailTheReport() throws Exception {
		HttpServer server = JasperServicesStub.start(0, "jasper", "another-pw");
		try {
			System.setProperty(JasperServicesFactoryTest.USERID, "jasper");
			System.setProperty(JasperServicesFactoryTest.PASSWD, JasperServicesClientTest.ENCRYPTED_PASSWORD);
			// The client is built only after both properties are set, because construction reads
			// them.
			JasperServicesClient client = new JasperServicesClient("http://127.0.0.1:" + server.getAddress().getPort(),
					"u1");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(JasperServices.PARAM_NAME_REPORT_URL, "/reports/sales/monthly");
			JasperServiceException e = assertThrows(JasperServiceException.class,
					() -> client.generateJasperReportWithDBSource(params));
			assertTrue(e.getCause() instanceof NotAuthorizedException);
		} finally {
			server.stop(0);
		}
	}
}
