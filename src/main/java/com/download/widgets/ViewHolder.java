package com.download.widgets;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorranor.sibhelal.R;

/**
 * The progress views of a download row; does nothing for a row that is not on screen (null).
 */
public class ViewHolder {
	private TextView speedText;
	private ProgressBar progressBar;

	public ViewHolder(View view) {
		if (view != null) {
			speedText = view.findViewById(R.id.speed);
			progressBar = view.findViewById(R.id.progress_bar);
		}
	}

	public void setData(String url, String speed, String progress) {
		// A null view leaves both fields null, so nothing is set.
		if (progressBar != null) {
			speedText.setText(speed + "  " + progress + "%");
			// progress must be a whole number string such as 42, or parseInt throws.
			progressBar.setProgress(Integer.parseInt(progress));
		}
	}
}
