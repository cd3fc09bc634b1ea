/*
 * Stand-in for the JasperServices web application, which drives a Jasper Report Server and can't be had here. It is
 * not that server: it checks BASIC credentials, answers hello and TestTimeout, and for a report returns plain text
 * made from the request's parameters instead of rendering one. JDK only; listens on 127.0.0.1.
 *
 * Run: java stubs/jasperservices/JasperServicesStub.java PORT USERID PASSWORD
 */
package jasperservices;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class JasperServicesStub {

	private static final String REST_PATH = "/com.ec.frmw.report.jasper/JasperServices";

	/**
	 * Starts the stand-in on 127.0.0.1; port 0 takes a free port, which server.getAddress() tells.
	 */
	public static HttpServer start(int port, final String userId, final String password) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(REST_PATH, JasperServicesStub::handle).setAuthenticator(new BasicAuthenticator("jasper") {
			@Override
			public boolean checkCredentials(String user, String pwd) {
				return userId.equals(user) && password.equals(pwd);
			}
		});
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String rest = exchange.getRequestURI().getRawPath().substring(REST_PATH.length()).replaceFirst("^/", "");
		try {
			if (rest.isEmpty()) {
				send(exchange, 200, "text/plain", "Hello from the JasperServices stand-in");
			} else if (rest.startsWith("TestTimeout/")) {
				long seconds = Long.parseLong(rest.substring("TestTimeout/".length()));
				Thread.sleep(seconds * 1000);
				send(exchange, 200, "text/plain", "Waited " + seconds + " seconds");
			} else if (rest.startsWith("GenerateJasperReportWithDBSource/")) {
				send(exchange, 200, "application/octet-stream",
						report(rest.substring("GenerateJasperReportWithDBSource/".length())));
			} else {
				send(exchange, 404, "text/plain", "Not found: " + rest);
			}
		} catch (InterruptedException | NumberFormatException e) {
			send(exchange, 400, "text/plain", e.toString());
		}
	}

	/**
	 * Reads "PARAMS;key=value;..." and lists the parameters; empty when no report definition is named.
	 */
	private static String report(String segment) throws UnsupportedEncodingException {
		StringBuilder params = new StringBuilder();
		String definition = "";
		String format = "";
		String user = "";
		for (String pair : segment.split(";")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = decode(pair.substring(0, eq));
			String value = decode(pair.substring(eq + 1));
			if (key.equals("Jasper Definition Url")) {
				definition = value;
			} else if (key.equals("format")) {
				format = value;
			} else if (key.equals("system:userId")) {
				user = value;
			} else {
				params.append(key).append(" = ").append(value).append('\n');
			}
		}
		if (definition.isEmpty()) {
			return "";
		}
		return "Report: " + definition + "\nFormat: " + format + "\nUser: " + user + "\n" + params;
	}

	private static String decode(String text) throws UnsupportedEncodingException {
		return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("JasperServices stand-in listening on 127.0.0.1:" + args[0]);
	}
}
