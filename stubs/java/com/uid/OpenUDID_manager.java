package com.uid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the OpenUDID library: makes a random device id once and keeps it in shared
 * preferences.
 */
public class OpenUDID_manager {
	private static String openUDID;

	public static void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("openudid", Context.MODE_PRIVATE);
		openUDID = prefs.getString("id", null);
		if (openUDID == null) {
			openUDID = UUID.randomUUID().toString();
			prefs.edit().putString("id", openUDID).commit();
		}
	}

	public static boolean isInitialized() {
		return openUDID != null;
	}
}
