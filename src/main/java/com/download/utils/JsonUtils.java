/*
 * Fetches a url's body with HTTP GET and parses it as a JSONObject, turning an IO or JSON failure
 * into null. Also checks whether the stored list file exists in the app's private files.
 */
package com.download.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonUtils {

	/**
	 * The body of an HTTP GET, or null when the request fails.
	 */
	public static String getJSONString(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// An error status makes getInputStream throw IOException, which also ends in null.
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				// The body is decoded as UTF-8 whatever charset the server declares.
				return out.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static JSONObject getJSONFromUrl(String url) {
		String json = getJSONString(url);
		try {
			// A failed fetch passes through as null without parsing.
			return json == null ? null : new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Whether the download screen has stored a list fetched from the server.
	 */
	public static boolean isJsonexist(Context context) {
		return context.getFileStreamPath("init.txt").exists();
	}
}
