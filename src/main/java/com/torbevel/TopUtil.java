/*
 * Signs requests for the item API and sends them as form posts, giving the reply back to the UI
 * thread through JsonResultTask. md5Signature and getJsonResult do not call each other, so the
 * caller must add the sign to the body it posts. TopApiStub expects the sign as its own "sign"
 * parameter. url is a mutable static that AppTestBase and StartExample reassign before any screen
 * starts, so every later request goes to the new address.
 */
package com.torbevel;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * The client of the item API: the app's credentials, the API's address and its md5 signature.
 */
public class TopUtil {
	// Placeholders: the app's real credentials are not part of this source.
	public static final String appkey = "12000001";
	public static final String appSecret = "torbevel-app-secret";
	// The system property torbevel.api.url points the app at another server, such as a local one.
	public static String url = System.getProperty("torbevel.api.url",
			"http://gw.api.taobao.com/router/rest");

	/**
	 * The upper-case hex MD5 of the secret, each key and its value in key order, and the secret.
	 */
	public static String md5Signature(TreeMap<String, String> params, String secret) {
		// The secret comes first and last, with each key and its value in the TreeMap's ascending
		// key order in between. For example, {method=m, app_key=1} gives secret +
		// "app_key1methodm" + secret, and the server must join them the same way to match.
		StringBuilder text = new StringBuilder(secret);
		for (Map.Entry<String, String> e : params.entrySet()) {
			text.append(e.getKey()).append(e.getValue());
		}
		text.append(secret);
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuilder sign = new StringBuilder();
			for (byte b : md.digest(text.toString().getBytes("UTF-8"))) {
				// Each of the 16 digest bytes becomes two padded upper-case hex digits (0x0A gives
				// "0A"), so the signature is always 32 characters.
				sign.append(String.format("%02X", b & 0xff));
			}
			return sign.toString();
		} catch (NoSuchAlgorithmException | IOException e) {
			// Java requires every platform to provide MD5 and UTF-8, so this is unchecked and
			// should not occur in practice.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * POSTs params, as given, in UTF-8 and returns the response body, or null when it fails.
	 */
	public static String getJsonResult(String urlstr, String params) {
		try {
			// Any IOException ends in null, including a refused connection and an error status,
			// since getInputStream throws for 4xx and 5xx replies. Callers must handle null.
			HttpURLConnection conn = (HttpURLConnection) new URL(urlstr).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=utf-8");
			OutputStream os = conn.getOutputStream();
			os.write(params.getBytes("UTF-8"));
			// Closing the stream completes the request body before the response is requested.
			os.close();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			is.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Runs getJsonResult(url, params) on a worker thread; onPostExecute gets its result on the UI
	 * thread.
	 */
	public abstract static class JsonResultTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urlAndParams) {
			// Expects exactly two arguments, the url and then the body; execute(url) alone would
			// throw ArrayIndexOutOfBoundsException here.
			return getJsonResult(urlAndParams[0], urlAndParams[1]);
		}
	}
}
