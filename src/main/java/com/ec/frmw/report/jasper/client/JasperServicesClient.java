package com.ec.frmw.report.jasper.client;

import java.util.Iterator;
import java.util.Map;

import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.core.PathSegment;

import org.apache.log4j.Logger;
import org.jboss.resteasy.specimpl.PathSegmentImpl;

/**
 * Client providing access to REST interface of JasperServices.
 * 
 */
public class JasperServicesClient {

	private static Logger logger = Logger.getLogger(JasperServicesClient.class);

	private JasperServices jasperServices = null;
	private String userId = null;

	/**
	 * Every client shares the factory's single proxy, so the host only takes effect on the first
	 * construction in the JVM.
	 */
	public JasperServicesClient(String host, String userId) throws JasperServiceException {
		this.userId = userId;
		this.jasperServices = JasperServicesFactory.getJasperServicesClientProxy(host);
	}

	/**
	 * Generates a jasper report (using Jasper REST API) based on report designed using a DB datasource.
	 * 
	 * @return the generated report content.
	 */
	public byte[] generateJasperReportWithDBSource(Map<String, Object> params) throws JasperServiceException {
		logger.debug("Entering...");
		// Overwrites any caller value under "system:userId" and changes the caller's map, which
		// must therefore be mutable.
		params.put(JasperServices.PARAM_NAME_SYSTEM_PREFIX + JasperServices.PARAM_NAME_USERID, this.userId);

		PathSegment p = buildPathSegment(params);

		byte[] report = null;
		// Only NotAuthorizedException is translated here; other runtime failures from the proxy
		// propagate unchanged.
		try {
			report = jasperServices.generateJasperReportWithDBSource(p);
		} catch (NotAuthorizedException e) {
			throw new JasperServiceException(
					"Was not autorized to call JasperServices. Verify that the Jasper system user is set up according to documenation.",
					e);
		}
		// An empty body is treated as a failure, so callers never receive a zero-length report.
		if (report == null || report.length == 0) {
			throw new JasperServiceException("Jasper service did not return a valid report content.");
		}
		logger.debug("Report was generated.");
		return report;
	}

	public String hello() throws JasperServiceException {
		return jasperServices.hello();
	}

	public String testTimeout(long secondsToWait) throws JasperServiceException {
		return jasperServices.testTimeout(secondsToWait);
	}

	/**
	 * Will wrap a map with request parameters in a jax-rs PathSegment object that can be used in request to
	 * JasperServices resource.
	 * 
	 * @param params
	 *            JasperServices parameters.
	 * @return PathSegment with specified parameters.
	 */
	private PathSegment buildPathSegment(Map<String, Object> params) {
		// Example: {format=pdf} with user u1 gives "PARAMS;format=pdf;system:userId=u1", in the
		// map's iteration order.
		StringBuffer path = new StringBuffer("PARAMS;");

		Iterator<String> it = params.keySet().iterator();
		boolean first = true;
		while (it.hasNext()) {
			String key = it.next();
			// Values must be Strings, and any other type fails with ClassCastException. Null
			// becomes an empty value, e.g. "key=".
			String value = (String) params.get(key);
			if (value == null) {
				value = "";
			}
			// A ';' or '=' would split the entry into other parameters, so each is sent as the text %3B or %3D.
			key = key.replace(";", "%3B").replace("=", "%3D");
			value = value.replace(";", "%3B").replace("=", "%3D");
			if (first) {
				path.append(key + "=" + value);
				first = false;
			} else {
				path.append(";" + key + "=" + value);
			}
		}

		// Not decoded, since decoding would turn the escapes above back into separators.
		return new PathSegmentImpl(path.toString(), false);
	}

}
