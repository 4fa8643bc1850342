/*
 * Binds a list of ItemDownload entries to download_item rows and wires each row's actions. getView
 * reuses rows through ViewHolder and shows the counts, icons and button state from each item's
 * status and fav code. It attaches fresh listeners on every bind. A row tap plays an installed
 * file through DownloadListActivity.musicSrv or asks DownloadService to fetch it, but only for
 * free items or when the premium flag read in the constructor is set; otherwise it opens the
 * premium screen. The favourite button flips the item's fav code and calls ratethis or unratethis,
 * which update FavDao and send a request through gohere.
 */
package com.download.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.download.db.FavDao;
import com.download.services.DownloadService;
import com.download.utils.DownloadConstants;
import com.download.utils.JsonUtils;
import com.download.utils.NetworkUtils;
import com.download.utils.StorageUtils;
import com.lorranor.sibhelal.DownloadListActivity;
import com.lorranor.sibhelal.G;
import com.lorranor.sibhelal.R;
import com.lorranor.sibhelal.Utilities;
import com.lorranor.sibhelal.premium;
import com.helper.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class LazySndAdapter extends BaseAdapter {
	/**
	 * Read once from the "prem" preference when the adapter is built; a later change needs a new
	 * adapter to take effect.
	 */
	private boolean kharid =false;
	private Typeface tf;
	private Activity activity;
	private ArrayList<ItemDownload> data;
	/**
	 * Static, so each new adapter replaces the inflater used by every instance.
	 */
	private static LayoutInflater inflater = null;
	private Drawable downloadImg;
	private Drawable installImg;
	private Drawable rateImg, nrateImg;
	Context context;
	String auPictureDir;
	String siteUrl;
    private CharSequence searchstring;
	public LazySndAdapter(Activity a, ArrayList<ItemDownload> d) {
		kharid = G.mSharedPreferences.getBoolean("prem", false);
		activity = a;
		data = d;
		context = a;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Bounds are set here because setCompoundDrawables draws with the drawable's own bounds;
		// left empty, the icons would not appear.
		downloadImg = activity.getResources().getDrawable(R.drawable.download);
		downloadImg.setBounds(0, 0, downloadImg.getMinimumWidth(),
				downloadImg.getMinimumHeight());
		installImg = activity.getResources().getDrawable(R.drawable.install);
		installImg.setBounds(0, 0, installImg.getMinimumWidth(),
				installImg.getMinimumHeight());

		rateImg = activity.getResources().getDrawable(
				R.drawable.favorite_icon_pressed);
		rateImg.setBounds(0, 0, rateImg.getMinimumWidth(),
				rateImg.getMinimumHeight());
		nrateImg = activity.getResources().getDrawable(
				R.drawable.favorite_icon_normal);
		nrateImg.setBounds(0, 0, nrateImg.getMinimumWidth(),
				nrateImg.getMinimumHeight());
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the ItemDownload; callers must look up data themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View vi, ViewGroup parent) {

		ViewHolder holder;
		// Final so that the listeners created below act on this row's item at the time of binding.
		final ItemDownload item = data.get(position);
		if (vi == null) {
			vi = inflater.inflate(R.layout.download_item, parent, false);

			holder = new ViewHolder();
			holder.nameTv = vi.findViewById(R.id.item_name);
			holder.timeTv = vi.findViewById(R.id.item_time);
			holder.iv = vi.findViewById(R.id.item_iv);
			holder.btn = vi.findViewById(R.id.item_btn);
			holder.favbtn = vi.findViewById(R.id.favbtn);
			holder.dlc = vi.findViewById(R.id.dlc);
			holder.dls = vi.findViewById(R.id.dls);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		holder.dls.setText(item.getduration());
		holder.dlc.setText(""+item.getViewed());
		holder.favbtn.setText(""+item.getRate());
// Code 10 adds one to the shown count: rate 4 with fav 10 shows "5", while code 11 shows "4" with
// the same pressed icon.
if (item.getfav()==10) { holder.favbtn.setText(""+(item.getRate()+1));}
		holder.nameTv.setText(item.getName());
		holder.timeTv.setText(item.getuptime());
StorageUtils.loadimage(activity.getBaseContext(), item.getpicUrl(), holder.iv);
		// set favorites
		if (item.getfav() == 10||item.getfav() == 11) {
			holder.favbtn.setCompoundDrawables(null, rateImg, null, null);
		} else
			holder.favbtn.setCompoundDrawables(null, nrateImg, null, null);
		// Only statuses 0 and 2 set the button; status 0 drops the delete listener that a recycled
		// row may still hold from its earlier item.
		if (item.getStatus() == DownloadConstants.STATUS_INSTALL) {
			holder.btn.setCompoundDrawables(null, installImg, null, null);
			holder.btn.setText("پاک کردن");
					holder.btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Deleting resets the item to the default status and rebinds, so the
							// button turns back into a download button.
							File file = new File(StorageUtils.FILE_ROOT
									+ item.getfileName());
							StorageUtils.delete(file);
							item.setStatus(DownloadConstants.STATUS_DEFAULT);
							notifyDataSetChanged();
						}
					});
		} else if (item.getStatus() == DownloadConstants.STATUS_DEFAULT) {
			holder.btn.setCompoundDrawables(null, downloadImg, null, null);
			holder.btn.setText("دانلود");
			holder.btn.setOnClickListener(null);
		}
// The new count is parsed from the button's current text, which the bind above always sets to a
// plain integer; for example "5" becomes "4" on removal or "6" on adding.
holder.favbtn.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {

		if (item.getfav()!=0) {
			holder.favbtn.setCompoundDrawables(null, nrateImg, null, null);
			item.setfav(0);
						holder.favbtn.setText(""+(Integer.parseInt((String) holder.favbtn.getText())-1));
						unratethis(item.getWebid());
		} else {
			holder.favbtn.setCompoundDrawables(null, rateImg, null, null);
			// Only code 10 is kept in memory here, even when ratethis stores 11 in the database.
			item.setfav(10);
						holder.favbtn.setText(""+(Integer.parseInt((String) holder.favbtn.getText())+1));
			ratethis(item.getWebid());
		}}
});

vi.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// Free items or a premium flag let the tap act; anything else opens the premium
				// screen.
				if (item.getShareurl().equalsIgnoreCase(
						"free")||kharid) {
					if (item.getStatus() == DownloadConstants.STATUS_INSTALL) {
						// Equal maps mean the same title and path, so contains keeps a file from
						// being queued twice; playback starts either way.
						HashMap<String, String> song = new HashMap<String, String>();
						song.put("songTitle",
								item.getName());
						song.put("songPath", StorageUtils.FILE_ROOT+item.getfileName());
						if (!DownloadListActivity.musicSrv.songdownloadList
								.contains(song)) {
							DownloadListActivity.musicSrv.songdownloadList
									.add(song);
							Utilities
									.Mytoast(activity, "به لیست پخش اضافه شد");
						}
						
						DownloadListActivity.musicSrv.playSonginternal(StorageUtils.FILE_ROOT+item.getfileName());
					}
					else if (item.getStatus() == DownloadConstants.STATUS_DEFAULT && NetworkUtils.isNetworkAvailable(activity)) {
							// havethis guards against starting a second download of a url already
							// in the download list.
							if (!DownloadListActivity.downloadListAdapter
									.havethis(item.getUrl())) {
								Intent downloadIntent = new Intent(activity,
										DownloadService.class);
								downloadIntent
										.setAction("com.download.services.IDownloadService");
								downloadIntent.putExtra(
										"type",
										6);
								downloadIntent.putExtra(
										"url",
										item.getUrl());
								activity.startService(downloadIntent);
								// report the view to the server
								new gohere().execute(Constant.VIEW_URL+item.getWebid());
							}else {Utilities
										.Mytoast(activity, "...در حال دانلود این مورد");}
					} else {
							// Reached for a default item without network and also for any status
							// other than install or default.
							Utilities.Mytoast(activity,
									"دستگاه خود را به اینترنت وصل نمایید");
					}

				}

				else {if (!kharid) {activity.startActivity(new Intent(activity, premium.class));}}
				}
		});
		
		return vi;
	}

	private static class ViewHolder {
		public TextView nameTv, timeTv;
		public ImageView iv;
		public Button btn, favbtn;
		public Button dlc;
		public Button dls;
	}


/**
 * The local favourite is deleted before the network check, so going offline only skips the server
 * request and shows a toast.
 */
public void unratethis(int webid) {
	FavDao mDao = new FavDao(activity, "favs");
	mDao.open();
	mDao.delfav(webid);
	mDao.closeDatabase();
	if (NetworkUtils.isNetworkAvailable(activity)) {

		new gohere().execute(Constant.unrate_URL + webid);
	} else {
		Utilities
				.Mytoast(
						activity,
						"برای این کار باید به اینترنت متصل باشید");
	}
}

/**
 * Stores code 11 when the rate request is sent and code 10 when offline, the code that getView
 * counts as an extra rate.
 */
public void ratethis(int webid) {

	FavDao mDao = new FavDao(activity, "favs");
	mDao.open();
	if (NetworkUtils.isNetworkAvailable(activity)) {
		new gohere().execute(Constant.rate_URL + webid);
		mDao.savefav(webid, 11);
	} else
		mDao.savefav(webid, 10);
	mDao.closeDatabase();
}

/**
 * Sends each request on a background thread and ignores the reply; only the first url passed to
 * execute is used.
 */
public class gohere extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... urls) {
		Log.e("like", urls[0]);
		JsonUtils.getJSONString(urls[0]);
		return null;
	}
}

}
