/*
 * Stand-in for the platform's legacy android.net.http.AndroidHttpClient (no longer served): a small
 * working client over Apache httpclient 4.5 with the members the app calls. Like the platform's
 * client it sends the given user agent and does not follow redirects; close() frees its connections.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {
	private final DefaultHttpClient client = new DefaultHttpClient();

	private AndroidHttpClient(String userAgent) {
		// No timeouts are set here, while the platform's client uses 60-second connect and read
		// timeouts.
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		HttpClientParams.setRedirecting(client.getParams(), false);
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpParams getParams() {
		return client.getParams();
	}

	public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
		return client.execute(request, context);
	}

	public void close() {
		client.getConnectionManager().shutdown();
	}
}
