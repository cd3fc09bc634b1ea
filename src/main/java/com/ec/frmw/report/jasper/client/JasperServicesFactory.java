package com.ec.frmw.report.jasper.client;

import com.ec.eccore.util.security.Secret;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;
import org.jboss.resteasy.client.jaxrs.ResteasyClient;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.jboss.resteasy.client.jaxrs.ResteasyWebTarget;
import org.jboss.resteasy.client.jaxrs.engines.ApacheHttpClient4Engine;

/**
 * Factory for creating JasperServices client proxies.
 * 
 * This factory is responsible for initializing the proxy with BASIC authentication that is sent preemptively.
 * 
 */
public class JasperServicesFactory {
	
	/*
	 * The system properties holds authentication information for the JasperServices user. These properties must be
	 * added to the JBoss system properties.
	 */
	private final static String JASPER_SERVICES_USERID = "com.ec.jasper.services.userid";
	/**
	 * Holds the encrypted password, which is decoded with Secret.decode before use.
	 */
	private final static String JASPER_SERVICES_PASSWD = "com.ec.jasper.services.passwd";

    /**
     * 3 hours, converted below to 10,800,000 ms, which is well within int range.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 3 * 60 * 60; // in seconds
    
	private static Logger logger = Logger.getLogger(JasperServicesFactory.class);

	/**
	 * Created by the first call only; the host argument of later calls is ignored.
	 */
	private static JasperServices jasperServicesClientProxy = null;

	/**
	 * Returns JasperServices client proxy. The proxy is created on the first call and the same instance is returned
	 * on all later calls.
	 * 
	 * @return the proxy preinitialized with correct settings.
	 */
	public static synchronized JasperServices getJasperServicesClientProxy(String host) throws JasperServiceException {

		if (jasperServicesClientProxy == null) {
			logger.debug("Creates a new Jasper Services client proxy");
			ApacheHttpClient4Engine engine = buildPreemptiveBasicAuthenticationEngine(host);

			// Build RestEasy client using our registered ClientHttpEngine to enable authentication
			ResteasyClient client = new ResteasyClientBuilder().httpEngine(engine).build();
			// The host must carry scheme and port as needed, since the REST path is simply
			// appended to it.
			ResteasyWebTarget target = client.target(host + JasperServices.JASPER_SERVICES_REST_PATH);
			jasperServicesClientProxy = target.proxy(JasperServices.class);
			return jasperServicesClientProxy;
		} else {
			logger.debug("Returns jasper Services client proxy instance.");
			return jasperServicesClientProxy;			
		}

	}

	/**
	 * Configures a ApacheHttpClient4Engine instance to support BASIC auth (using preemptive authentication).
	 * 
	 * @return ApacheHttpClient4Engine with support for preemptive basic authentication.
	 */
	private static ApacheHttpClient4Engine buildPreemptiveBasicAuthenticationEngine(String host)
			throws JasperServiceException {
		logger.debug("Will build http client engine for host " + host);
		
		// Populate Http Client parameters
		BasicHttpParams params = new BasicHttpParams();
		// Used both for connecting and for waiting on data, so a report call may run up to 3 hours
		// before failing.
		final int timeoutMilliSeconds = DEFAULT_TIMEOUT_SECONDS * 1000;
		HttpConnectionParams.setConnectionTimeout(params, timeoutMilliSeconds);
		HttpConnectionParams.setSoTimeout(params, timeoutMilliSeconds);

		// Execution context that will hold the auth scheme used for preemptive authentication
		BasicHttpContext localContext = new BasicHttpContext();

		// Create the client with a pooling connection manager
		ClientConnectionManager connectionManager = new PoolingClientConnectionManager();

		// The pooling manager lets the single shared proxy reuse connections across calls.
		DefaultHttpClient httpClient = new DefaultHttpClient(connectionManager, params);

		// Basic Authentication with default, preemptive (we don't check for 401 first, we just send it)
		httpClient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
				new UsernamePasswordCredentials(getUserId(), getPassword()));
		// Add the BASIC scheme to the execution context so the interceptor can apply it preemptively
		BasicScheme basicAuth = new BasicScheme();
		// The random key keeps the scheme from clashing with other context attributes. The
		// interceptor looks it up under the same key.
		String contextId = UUID.randomUUID().toString();
		localContext.setAttribute(contextId, basicAuth);
		// Index 0 runs this ahead of HttpClient's own authentication interceptors, so credentials
		// go out on the first request instead of after a 401.
		httpClient.addRequestInterceptor(new PreemptiveAuth(contextId), 0);

		// Passing localContext makes the scheme attribute visible from each request's context.
		return new ApacheHttpClient4Engine(httpClient, localContext);
	}

	/**
	 * A missing property makes proxy creation fail with JasperServiceException.
	 */
	private static String getUserId() throws JasperServiceException {
		String userid = System.getProperty(JASPER_SERVICES_USERID);
		if (userid == null) {
			throw new JasperServiceException(
					"Was not able to read the jasper services user id from system properties. The property '"
							+ JASPER_SERVICES_USERID + "' must be added to JBoss system properties.");
		}
		return userid;
	}

	private static String getPassword() throws JasperServiceException {
		String encryptedPasswd = System.getProperty(JASPER_SERVICES_PASSWD);
		if (encryptedPasswd == null) {
			throw new JasperServiceException(
					"Was not able to read the jasper services passwd from system properties. The property '"
							+ JASPER_SERVICES_PASSWD + "' must be added to JBoss system properties.");
		}
		String passwd = null;
		try {
			// Any decoding failure is wrapped, so callers only ever see JasperServiceException.
			passwd = Secret.decode(encryptedPasswd);
		} catch (InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException | BadPaddingException
				| IllegalBlockSizeException e) {
			throw new JasperServiceException("Not able to decode encrypted password for JasperServices user.", e);
		}
		return passwd;
	}

	/**
	 * Interceptor to enable preemptive authentication.
	 */
	private static class PreemptiveAuth implements HttpRequestInterceptor {

		private final String contextId;

		public PreemptiveAuth(String contextId) {
			super();
			this.contextId = contextId;
		}

		public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {

			AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);

			// If no auth scheme available yet, try to initialize it preemptively
			if (authState.getAuthScheme() == null) {

				// Null when the context lacks the factory's scheme. The request then goes out
				// without preemptive credentials.
				AuthScheme authScheme = (AuthScheme) context.getAttribute(contextId);

				CredentialsProvider credsProvider = (CredentialsProvider) context
						.getAttribute(ClientContext.CREDS_PROVIDER);
				HttpHost targetHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);

				if (authScheme != null) {
					// Credentials were registered for any host, so this lookup matches whatever
					// target the proxy calls.
					Credentials creds = credsProvider.getCredentials(new AuthScope(targetHost.getHostName(),
							targetHost.getPort()));
					// The request is aborted rather than sent without credentials.
					if (creds == null) {
						throw new HttpException("No credentials for preemptive authentication");
					}
					authState.setAuthScheme(authScheme);
					authState.setCredentials(creds);
				}
			}
		}
	}
}
