/*
 * Makes one HTTP request and returns the whole response body as a string, turning every kind of
 * failure into null. Whether the request is a GET or a POST rests only on whether data is
 * non-empty. The same charset encodes the body sent and decodes the reply. The connection is
 * always disconnected in the finally block.
 */
package com.brivanix.coolmmsuv.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * HTTP client of the app. An empty data means GET; otherwise data is POSTed as the body.
 */
public class HttpSend {
	/**
	 * Fifteen seconds, applied to both connecting and reading.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * Returns the response body decoded in charset, or null when the request fails. With
	 * wapProxy true the request goes through the proxy that the phone reports (cmwap).
	 */
	public String connectURL(String charset, String url, String data, String contentType,
			String language, boolean wapProxy) {
		HttpURLConnection conn = null;
		try {
			// getDefaultHost is null when the phone reports no proxy, so a direct connection is
			// used even with wapProxy true.
			String proxyHost = android.net.Proxy.getDefaultHost();
			if (wapProxy && proxyHost != null) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost,
						android.net.Proxy.getDefaultPort()));
				conn = (HttpURLConnection) new URL(url).openConnection(proxy);
			} else {
				conn = (HttpURLConnection) new URL(url).openConnection();
			}
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestProperty("Content-Type", contentType);
			conn.setRequestProperty("Accept-Language", language);
			// Null or empty data leaves the default GET; otherwise the request becomes a POST
			// whose body is data encoded in charset.
			if (data != null && data.length() > 0) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(data.getBytes(charset));
				out.close();
			}
			// Any status other than 200, including other 2xx codes, gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int size;
			// Reads in 4 KB chunks until read returns -1 at end of stream.
			while ((size = in.read(buf)) != -1) {
				body.write(buf, 0, size);
			}
			in.close();
			return body.toString(charset);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
