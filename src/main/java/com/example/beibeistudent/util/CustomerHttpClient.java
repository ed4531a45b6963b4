/*
 * Sends one request string as a UTF-8 text POST body to the current server address and returns the
 * whole reply as a UTF-8 string. The address is a static field changed with setServer, so every
 * later call, from any thread, uses the latest value.
 */
package com.example.beibeistudent.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts request messages to the backend server. Its address is a setting that the app reads at
 * start (StudentApplication); by default it is this machine.
 */
public class CustomerHttpClient {

	public static final String DEFAULT_SERVER = "http://127.0.0.1:8080/";
	private static String server = DEFAULT_SERVER;

	public static void setServer(String address) {
		server = address;
	}

	/**
	 * @return the reply body, or null when the server can't be reached or refuses the request
	 */
	public static String sendPost(String param) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(server).openConnection();
			// Connecting may take 5 seconds and reading 15. Exceeding either throws an IOException
			// subclass, which becomes a null return below.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(param.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 returns null without reading the body, so callers cannot
			// tell it apart from an unreachable server.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				reply.write(buf, 0, len);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
