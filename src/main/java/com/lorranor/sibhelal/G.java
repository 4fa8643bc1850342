/*
 * Application subclass that loads the default shared preferences into a static field at start, so
 * code can read them without a Context; the field is null until onCreate has run.
 */
package com.lorranor.sibhelal;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class G extends Application {
	public static SharedPreferences mSharedPreferences;

	@Override
	public void onCreate() {
		super.onCreate();
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	}
}
