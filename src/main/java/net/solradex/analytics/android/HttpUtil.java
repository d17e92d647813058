/*
 * Two helpers for the analytics library: a check that some network is connected, and a GET that
 * returns a URL's text. The GET can go through the phone's default proxy.
 */
package net.solradex.analytics.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Network helpers of the analytics library.
 */
public class HttpUtil {

	public static boolean isNetWorkConnected(Context ctx) {
		ConnectivityManager manager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives a null info, reported as false.
		return info != null && info.isConnected();
	}

	/**
	 * GETs url and returns the body. With cmwap true the request goes through the phone's
	 * default proxy, when it has one.
	 */
	public static String getContentByGetMethod(String url, boolean cmwap) throws Exception {
		HttpURLConnection conn;
		String proxyHost = android.net.Proxy.getDefaultHost();
		// The proxy is used only when cmwap is true and the phone reports a proxy host; otherwise
		// the connection is direct.
		if (cmwap && proxyHost != null) {
			conn = (HttpURLConnection) new URL(url).openConnection(new Proxy(Proxy.Type.HTTP,
					new InetSocketAddress(proxyHost, android.net.Proxy.getDefaultPort())));
		} else {
			conn = (HttpURLConnection) new URL(url).openConnection();
		}
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			// There is no status check, so on an HTTP error status getInputStream throws and the
			// exception reaches the caller; text is decoded in the platform's default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops line breaks and nothing is put back, so a body of "a\nb" comes
				// back as "ab".
				sb.append(line);
			}
			reader.close();
			return sb.toString();
		} finally {
			conn.disconnect();
		}
	}
}
