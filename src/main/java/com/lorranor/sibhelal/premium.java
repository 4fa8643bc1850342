package com.lorranor.sibhelal;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shown for an item that needs the premium version.
 */
public class premium extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads no extras, so it looks the same for every item.
		setContentView(R.layout.premium);
	}
}
