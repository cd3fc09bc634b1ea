/*
 * Starts one in-process HTTP server for the whole class on a free port, accepting user jasper with
 * password secret-pw. It then sets the two configuration properties to that user and the encrypted
 * password and builds one client for user u1 that every test shares. The properties must be set
 * before the client is constructed, because construction is where they are read.
 */
package com.ec.frmw.report.jasper.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import jasperservices.JasperServicesStub;

/**
 * The client's jobs against the stand-in JasperServices server.
 */
public class JasperServicesClientTest {

	/** "secret-pw" encrypted as the README shows. */
	static final String ENCRYPTED_PASSWORD = "rcUYI+0NK/tTE8dTIpRZEv==";

	private static HttpServer server;
	private static JasperServicesClient client;

	@BeforeAll
	public static void startServer() throws Exception {
		server = JasperServicesStub.start(0, "jasper", "secret-pw");
		System.setProperty(JasperServicesFactoryTest.USERID, "jasper");
		System.setProperty(JasperServicesFactoryTest.PASSWD, ENCRYPTED_PASSWORD);
		// The port comes from getAddress because start was given port 0; the second argument
		// reaches the server as the user the report echoes as "User: u1".
		client = new JasperServicesClient("http://127.0.0.1:" + server.getAddress().getPort(), "u1");
	}

	@AfterAll
	public static void stopServer() {
		// A delay of 0 closes the server at once, without waiting for open exchanges to finish.
		server.stop(0);
	}

	@Test
	public void hello() throws Exception {
		assertTrue(client.hello().startsWith("Hello"));
	}

	@Test
	public void testTimeoutWaits() throws Exception {
		// The server sleeps for the requested second, and the reply repeats the count it was
		// given.
		assertEquals("Waited 1 seconds", client.testTimeout(1));
	}

	@Test
	public void reportNamesItsParametersAndUser() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(JasperServices.PARAM_NAME_REPORT_URL, "/reports/sales/monthly");
		params.put(JasperServices.PARAM_NAME_FORMAT, "pdf");
		// The value holds a space, so the expected text checks that encoding survives the round
		// trip; the definition URL, format and user come back under their own labels and this
		// entry comes back as a key = value line.
		params.put("region", "North East");
		String report = new String(client.generateJasperReportWithDBSource(params), StandardCharsets.UTF_8);
		assertEquals("Report: /reports/sales/monthly\nFormat: pdf\nUser: u1\nregion = North East\n", report);
	}

	@Test
	public void emptyReportIsRejected() {
		Map<String, Object> params = new HashMap<String, Object>();
		// With no report URL, the server returns an empty body, which the client is expected to
		// report as a JasperServiceException.
		params.put(JasperServices.PARAM_NAME_FORMAT, "pdf");
		JasperServiceException e = assertThrows(JasperServiceException.class,
				() -> client.generateJasperReportWithDBSource(params));
		assertEquals("Jasper service did not return a valid report content.", e.getMessage());
	}
}
