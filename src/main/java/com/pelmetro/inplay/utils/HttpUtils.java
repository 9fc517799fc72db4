package com.pelmetro.inplay.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HttpURLConnection calls for the licence server. An answer outside 2xx throws an
 * IOException.
 */
public class HttpUtils {

	/**
	 * Returns the number the server answers to a GET (the licence server's version), or NaN when
	 * the body is not a number.
	 */
	public static double executeGet(String url) throws IOException {
		String answer = new String(execute("GET", url, null, null, 0), "UTF-8").trim();
		try {
			return Double.parseDouble(answer);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/**
	 * Posts the security data and returns the answer, the session id.
	 */
	public static String executeSecurityInit(String url, byte[] data,
											 Map<String, String> requestProperties) throws IOException {
		return new String(execute("POST", url, data, requestProperties, 0), "UTF-8").trim();
	}

	/**
	 * Posts the data (none when null) and returns the answer's bytes. A timeout of zero or less
	 * means none.
	 */
	public static byte[] executePost(String url, byte[] data, Map<String, String> requestProperties,
									 int timeoutMs) throws IOException {
		return execute("POST", url, data, requestProperties, timeoutMs);
	}

	private static byte[] execute(String method, String url, byte[] data,
								  Map<String, String> requestProperties, int timeoutMs) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(method);
			connection.setConnectTimeout(Math.max(timeoutMs, 0));
			connection.setReadTimeout(Math.max(timeoutMs, 0));
			if ("POST".equals(method)) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/octet-stream");
			}
			if (requestProperties != null) {
				for (Map.Entry<String, String> property : requestProperties.entrySet()) {
					connection.setRequestProperty(property.getKey(), property.getValue());
				}
			}
			if ("POST".equals(method)) {
				OutputStream out = connection.getOutputStream();
				try {
					if (data != null) {
						out.write(data);
					}
				} finally {
					out.close();
				}
			}

			int code = connection.getResponseCode();
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code + " for " + url);
			}

			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					body.write(buffer, 0, read);
				}
				return body.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
