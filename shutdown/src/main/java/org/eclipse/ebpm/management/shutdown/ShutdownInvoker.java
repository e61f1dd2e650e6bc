/*
 * Sends an XML shutdown command by HTTP POST to a server on localhost, then exits the JVM with
 * status 0, or 1 on most failures. The port comes from the first argument, or 9090 if none is
 * given. Retries are off, and a server that closes without answering counts as success.
 */
package org.eclipse.ebpm.management.shutdown;

import java.io.IOException;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NoHttpResponseException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class ShutdownInvoker {

	public static void main(String[] args) throws HttpException, IOException {
		PostMethod post = null;
		int returnCode = 0;

		String port = "9090";
		// Only the first argument is read; any others are ignored.
		if (args.length != 0) {
			port = args[0];
		}

		String uri = "http://localhost:" + port + "/shutdown/";
		
		post = new PostMethod(uri);
        post.setRequestBody("<SHUTDOWN/>");
	    post.setRequestHeader("Content-type","text/xml; charset=ISO-8859-1");
	        
		try {
	        final HttpClient httpclient = new HttpClient();
	        // disable retry
	        final DefaultHttpMethodRetryHandler retryhandler = new  DefaultHttpMethodRetryHandler(0, false);
	        httpclient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, retryhandler);
	        
	        httpclient.executeMethod(post);
	        
	        // The body is read and discarded, so the whole response is consumed before the
	        // connection is released.
	        post.getResponseBodyAsString();
		} catch (NoHttpResponseException ex) {
			// a missing response is ignored
		} catch (Throwable e) {
			// Any other failure, such as a refused connection, sets exit status 1.
			returnCode = 1;
		} finally {
			if (post != null) {
				post.releaseConnection();
			}
		}

		System.exit(returnCode);
		
	}
}
