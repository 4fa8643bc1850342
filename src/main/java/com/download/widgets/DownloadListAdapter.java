/*
 * mUrls orders the rows and mPaused marks which urls show the continue choice. getView binds a row
 * to its url and wires its two buttons. Each click flips the adapter's own paused mark and sends
 * the matching command as a started-service intent. DownloadManager keeps its own paused list, so
 * the two agree only through these commands.
 */
package com.download.widgets;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.download.services.DownloadService;
import com.download.utils.NetworkUtils;
import com.lorranor.sibhelal.R;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The running downloads, a row each, tagged with its url; the row's buttons send pause (3),
 * continue (5) and delete (4) to DownloadService.
 */
public class DownloadListAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<String> mUrls = new ArrayList<String>();
	private final HashSet<String> mPaused = new HashSet<String>();

	public DownloadListAdapter(Context context) {
		mContext = context;
	}

	public void addItem(String url, boolean isPaused) {
		// A listed url is not added twice, yet isPaused can still mark it paused; passing false
		// never clears an existing mark.
		if (!havethis(url)) {
			mUrls.add(url);
		}
		if (isPaused) {
			mPaused.add(url);
		}
		notifyDataSetChanged();
	}

	public void removeItem(String url) {
		mUrls.remove(url);
		mPaused.remove(url);
		notifyDataSetChanged();
	}

	public boolean havethis(String url) {
		return mUrls.contains(url);
	}

	public int getCount() {
		return mUrls.size();
	}

	public Object getItem(int position) {
		return mUrls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final String url = mUrls.get(position);
		View row = convertView != null ? convertView : LayoutInflater.from(mContext)
				.inflate(R.layout.download_row, parent, false);
		// A recycled row gets the new url as its tag and new listeners, so nothing from its
		// earlier url stays attached.
		row.setTag(url);
		((TextView) row.findViewById(R.id.title)).setText(NetworkUtils.getFileNameFromUrl(url));
		final Button pauseBtn = row.findViewById(R.id.btn_pause);
		// The label is read from mPaused, so a row rebuilt after scrolling shows the same choice
		// as before.
		pauseBtn.setText(mPaused.contains(url) ? "ادامه" : "توقف");
		pauseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// paused is read before the flip: a paused row sends 5 and becomes unpaused, and a
				// running row sends 3 and becomes paused.
				boolean paused = mPaused.contains(url);
				if (paused) {
					mPaused.remove(url);
				} else {
					mPaused.add(url);
				}
				pauseBtn.setText(paused ? "توقف" : "ادامه");
				send(paused ? 5 : 3, url);
			}
		});
		row.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(4, url);
			}
		});
		return row;
	}

	private void send(int type, String url) {
		Intent intent = new Intent(mContext, DownloadService.class);
		intent.setAction("com.download.services.IDownloadService");
		intent.putExtra("type", type);
		intent.putExtra("url", url);
		// Each command is a started-service intent carrying type and url extras.
		mContext.startService(intent);
	}
}
