/*
 * Runs the client from the command line: it builds a client from the host and user id arguments,
 * prints the server's greeting, turns the remaining arguments into report parameters and writes
 * the raw report bytes to standard output.
 */
import java.util.HashMap;
import java.util.Map;

import com.ec.frmw.report.jasper.client.JasperServicesClient;

/**
 * Example use of the library: greets the JasperServices application, then generates a report and writes its bytes to
 * standard output.
 * 
 * Arguments: HOST USERID [key=value ...], with the system properties com.ec.jasper.services.userid and
 * com.ec.jasper.services.passwd set.
 */
public class ReportExample {

	public static void main(String[] args) throws Exception {
		JasperServicesClient client = new JasperServicesClient(args[0], args[1]);
		System.out.println(client.hello());
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 2; i < args.length; i++) {
			// The limit of 2 keeps any later '=' in the value, so "a=b=c" gives key "a" and value
			// "b=c"; every extra argument must contain '=' for pair[1] to exist.
			String[] pair = args[i].split("=", 2);
			params.put(pair[0], pair[1]);
		}
		System.out.write(client.generateJasperReportWithDBSource(params));
		System.out.flush();
	}
}
