package com.galvera.Galvera.communication.http;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public final class HttpClient {

	/**
	 * Sends data as a JSON body.
	 */
	public static void request(HttpMethod method, String url, JSONObject data, ResponseCallback callback) {
		request(method, url, new StringEntity(data.toString(), ContentType.APPLICATION_JSON), callback);
	}

	/**
	 * Sends the request on a new thread; a null entity sends no body.
	 */
	public static void request(final HttpMethod method, final String url, final HttpEntity entity, final ResponseCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				send(method, url, entity, callback);
			}
		}).start();
	}

	/**
	 * Sends the request on the calling thread and hands the outcome to the callback; an HTTP error
	 * status is a failure.
	 */
	public static void send(HttpMethod method, String url, HttpEntity entity, ResponseCallback callback) {
		byte[] body;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method.name());
			if (entity != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
				OutputStream out = connection.getOutputStream();
				entity.writeTo(out);
				out.close();
			}
			if (connection.getResponseCode() >= 400) {
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			}
			body = connection.getInputStream().readAllBytes();
		} catch (IOException e) {
			callback.onFailure(e);
			return;
		}
		callback.onSuccess(body);
	}

	/**
	 * Appends the params as a URL-encoded query; null values are left out.
	 */
	public static String buildUrl(String base, Map params) {
		Uri.Builder builder = Uri.parse(base).buildUpon();
		for (Object name : params.keySet()) {
			if (params.get(name) != null) {
				builder.appendQueryParameter((String) name, (String) params.get(name));
			}
		}
		return builder.build().toString();
	}
}
