/*
 * Passes the category id and name from string resources to the download screen, then finishes at
 * once, so going back from that screen leaves the app instead of returning here.
 */
package com.lorranor.sibhelal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher entry: opens the download screen of the app's category.
 */
public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, DownloadListActivity.class);
		intent.putExtra("catid", getString(R.string.catid));
		intent.putExtra("catname", getString(R.string.catname));
		startActivity(intent);
		finish();
	}
}
