/*
 * Every public call takes the same path: checkNetworkAvailable, then open() for a connection with
 * the host override and timeouts, then readText() or a file copy that reads the response. A
 * missing network is the only failure reported as an exception; IO errors and non-200 statuses
 * both become null, so callers cannot tell those two apart. Nothing is kept between calls except
 * the system property, which open() reads on every request.
 */
package com.norretia.kalu.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP access of the app: form posts, text gets and file downloads. Each call first checks that
 * the phone has a network and throws NetworkNotAvailableException when it has none; a failed
 * request gives null.
 */
public class NorretiaHttp {

	/**
	 * System property that, when set (for example to http://127.0.0.1:8080), replaces the scheme
	 * and host of every requested URL; unset, the URLs are used as given.
	 */
	public static final String HOST_PROPERTY = "norretia.http.host";

	/**
	 * Milliseconds, applied separately to connecting and to each read, so a stalled request gives
	 * up after 15 s without data.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * A missing ConnectivityManager counts as no active network, and a network that exists but is
	 * not yet connected also throws.
	 */
	public static void checkNetworkAvailable(Context context) throws NetworkNotAvailableException {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			throw new NetworkNotAvailableException();
		}
	}

	public static String get(Context context, String url) throws NetworkNotAvailableException {
		checkNetworkAvailable(context);
		try {
			// The request is sent when readText asks for the response code.
			HttpURLConnection conn = open(url);
			return readText(conn);
		} catch (IOException e) {
			return null;
		}
	}

	public static String post(Context context, String url, Map<String, String> params)
			throws NetworkNotAvailableException {
		checkNetworkAvailable(context);
		try {
			// Example: a single pair name to "a b" becomes name=a+b; pairs follow the map's
			// iteration order and are joined by &.
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = open(url);
			// The method, the output flag and the content type must be set before getOutputStream,
			// which opens the connection and fixes the request.
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// The body is written and its stream closed before the response is read.
			return readText(conn);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Saves the body of url as dir/fileName and returns that file, or null when the download
	 * fails.
	 */
	public static File downloadFile(Context context, String url, File dir, String fileName)
			throws NetworkNotAvailableException {
		checkNetworkAvailable(context);
		// The File is created before the request so that the catch below can delete whatever was
		// written.
		File file = new File(dir, fileName);
		try {
			HttpURLConnection conn = open(url);
			// A non-200 answer returns before the directory or the file is touched, so no empty
			// file is left behind.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The result of mkdirs is ignored: an existing directory is fine, and a real failure
			// surfaces as an IOException from FileOutputStream.
			dir.mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			copy(in, out);
			out.close();
			in.close();
			return file;
		} catch (IOException e) {
			// Removes a partly written file on failure; for a file that was never created, delete
			// simply returns false.
			file.delete();
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		// Read on every request, so setting or clearing the property takes effect with the next
		// call.
		String host = System.getProperty(HOST_PROPERTY);
		if (host != null && host.length() > 0) {
			URL given = new URL(url);
			// getFile keeps the path and query of the given URL, and only scheme, host and port
			// come from the property; a trailing slash on the property value would give a doubled
			// slash.
			url = host + given.getFile();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String readText(HttpURLConnection conn) throws IOException {
		// getResponseCode sends the request if it has not been sent yet; any status other than 200
		// yields null and the body is not read.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		in.close();
		// The whole body is buffered in memory and decoded as UTF-8, whatever charset the server
		// declares.
		return out.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until read returns -1 at end of stream; neither stream is closed
		// here.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
