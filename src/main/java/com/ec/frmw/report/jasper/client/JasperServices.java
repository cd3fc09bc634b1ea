package com.ec.frmw.report.jasper.client;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.PathSegment;

/**
 * Represents the interface in the JasperServices web application that provides access to JasperServices/Jasper Report
 * Server.
 *
 */
public interface JasperServices {

	public static final String PARAM_NAME_USERID = "userId";
	public static final String PARAM_NAME_FORMAT = "format";
	public static final String PARAM_NAME_REPORT_URL = "Jasper Definition Url";
	/**
	 * Marks parameters set by the client rather than the caller. Combined with PARAM_NAME_USERID,
	 * it gives "system:userId".
	 */
	public static final String PARAM_NAME_SYSTEM_PREFIX = "system:";
	public static final String PARAM_NAME_BASE_URL = "BASE_URL";
	public static final String PARAM_NAME_HOST = "HOST";
	/**
	 * Appended to the host to form the base target of the client proxy.
	 */
	public static final String JASPER_SERVICES_REST_PATH = "/com.ec.frmw.report.jasper/JasperServices";

	/**
	 * Simple hello world method returning a string.
	 */
	@GET
	String hello();
	
	/**
	 * The wait length travels in the path. For example, TestTimeout/30 asks for 30 seconds.
	 */
	@GET
	@Path("TestTimeout/{secondsToWait}")
	String testTimeout(@PathParam(value = "secondsToWait") long secondsToWait);

	/**
	 * Generates a report using Jasper REST API and DataSource specified in report. The content of the generated report
	 * is returned from the method.
	 */
	@GET
	@Path("GenerateJasperReportWithDBSource/{params}")
	byte[] generateJasperReportWithDBSource(@PathParam(value = "params") PathSegment p);

}
