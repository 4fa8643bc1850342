/*
 * Static UI helpers: elapsed time since a Unix time as a Persian phrase, and a short toast.
 */
package com.lorranor.sibhelal;

import android.app.Activity;
import android.widget.Toast;

public class Utilities {

	/**
	 * How long ago the given Unix time (in seconds) was, in Persian.
	 */
	public static String gethumanTime(long time) {
		long seconds = System.currentTimeMillis() / 1000 - time;
		if (seconds < 60) {
			return "لحظاتی پیش";
		}
		// For example, 7200 seconds ago gives 120 minutes and 2 hours, so the hours branch is
		// taken. Months are 30-day blocks and years are 365-day blocks.
		long minutes = seconds / 60, hours = minutes / 60, days = hours / 24;
		if (minutes < 60) {
			return minutes + " دقیقه پیش";
		} else if (hours < 24) {
			return hours + " ساعت پیش";
		} else if (days < 30) {
			return days + " روز پیش";
		} else if (days < 365) {
			return days / 30 + " ماه پیش";
		}
		return days / 365 + " سال پیش";
	}

	public static void Mytoast(Activity activity, String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
}
