package com.torvenor.iframework.network;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking HTTP calls; call them off the main thread. Each returns the body as UTF-8 text, or null
 * when the request fails or the answer is not 2xx.
 */
public class NetworkManager {

	/**
	 * GET request
	 * 
	 * @param url Address to query
	 * 
	 * @return Response body, or null on failure
	 */
	public static String getNormalResponse(String url) {

		try {

			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			return readResponse(connection);

		} catch (IOException e) {
			return null;
		}

	}

	/**
	 * POST request with the parameters form-encoded in list order
	 * 
	 * @param url Address to query
	 * @param params Form parameters
	 * 
	 * @return Response body, or null on failure
	 */
	public static String postNormalResponse(String url, List<NameValuePair> params) {

		try {

			StringBuilder form = new StringBuilder();
			for (NameValuePair param : params) {

				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.getName(), "UTF-8"));
				form.append('=');
				form.append(URLEncoder.encode(param.getValue(), "UTF-8"));

			}
			byte[] body = form.toString().getBytes("UTF-8");

			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			return readResponse(connection);

		} catch (IOException e) {
			return null;
		}

	}

	private static String readResponse(HttpURLConnection connection) throws IOException {

		try {

			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			in.close();
			return bytes.toString("UTF-8");

		} finally {
			connection.disconnect();
		}

	}

}
