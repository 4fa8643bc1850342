/*
 * Shows one category's list of downloadable audio items and tracks their downloads. onCreate
 * starts DownloadService and registers MyReceiver. It then fills list from the cached init.txt, or
 * from the bundled asset if there is no cache, and starts a refresh. The refresh chains two tasks:
 * getsiteThenList fetches and stores a base site, then getListfromserver fetches the category
 * JSON, caches it through StoreJson and rebuilds the adapter through parsejsontolist. Broadcasts
 * from the download service update the download rows, the notification and item status.
 * Connectivity broadcasts resend pending favourites through ratethese and gohere. mDao is
 * reassigned by every method that touches the database.
 */
package com.lorranor.sibhelal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.download.activities.ItemDownload;
import com.download.activities.LazySndAdapter;
import com.download.activities.favBox;
import com.download.db.FavDao;
import com.download.services.DownloadService;
import com.download.utils.Anims;
import com.download.utils.DownloadConstants;
import com.download.utils.JsonUtils;
import com.download.utils.NetworkUtils;
import com.download.utils.NotificationHelper;
import com.download.utils.StorageUtils;
import com.download.widgets.DownloadListAdapter;
import com.download.widgets.ViewHolder;
import com.helper.Constant;
import com.uid.OpenUDID_manager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadListActivity extends Activity {
	private ListView downloadListView;
	/**
	 * Static, so it is shared by every instance. It is set only when musicConnection connects and
	 * is left unchanged on disconnect.
	 */
	public static MusicService musicSrv;
	private Intent playIntent;
	private String CATID;
	private String CATNAME;
	private TextView dltitle;
	private Button upbtn;
	private ListView mainListView;
	LazySndAdapter lazysnd;
	/**
	 * tempurl and lock pick the one download whose progress drives the notification. lock is true
	 * while such a URL is held in tempurl.
	 */
	private String tempurl = "";
	private boolean lock = false;
	private boolean kharid = false;
	/**
	 * Holds the parsed items and is the list behind lazysnd. parsejsontolist clears and refills it
	 * in place.
	 */
	private ArrayList<ItemDownload> list;
	private FavDao mDao;
	/**
	 * Web ids, as strings, whose favourite has not yet been sent. Both parsejsontolist and
	 * ratethese reload it from the favs table.
	 */
	private ArrayList<String> notSendedratelist = new ArrayList<String>();
	private NotificationHelper mNotificationHelper;

	public static DownloadListAdapter downloadListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_list_activity);

		CATNAME = getIntent().getStringExtra("catname");

		CATID = getIntent().getStringExtra("catid");

		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		OpenUDID_manager.sync(getBaseContext());
		OpenUDID_manager.isInitialized();
		kharid = G.mSharedPreferences.getBoolean("prem", false);

		dltitle = findViewById(R.id.dlTitle);

		upbtn = findViewById(R.id.updbtn);
		upbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updatedDLlist();

			}
		});
		mNotificationHelper = new NotificationHelper(this);

		downloadListView = findViewById(R.id.download_list);
		downloadListAdapter = new DownloadListAdapter(this);
		downloadListView.setAdapter(downloadListAdapter);

		list = new ArrayList<ItemDownload>();
		mainListView = findViewById(R.id.ListViewup);

		Intent downloadIntent = new Intent(getApplicationContext(),
				DownloadService.class);
		downloadIntent.setAction("com.download.services.IDownloadService");
		downloadIntent.putExtra("type", 2);
		startService(downloadIntent);

		// Registered here and unregistered in onDestroy. Keep the two paired, or the receiver
		// leaks or the unregister fails.
		mReceiver = new MyReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.download.activities.DownloadListActivity");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, filter);

		// If storage is missing or not writable, only a toast is shown. The list is not loaded,
		// lazysnd stays unset and no refresh starts.
		if (!StorageUtils.isSDCardPresent()) {
			showToast("خطای اس دی کارت");
		} else if (!StorageUtils.isSdCardWrittenable()) {
			showToast("خطای نوشتن در اس دی کارت");
		} else {
			try {
				StorageUtils.mkdir();
			} catch (IOException e) {
				e.printStackTrace();
			}
			setTitle("دانلود");
			// A list cached by an earlier successful fetch takes priority over the asset shipped
			// with the app.
			if (JsonUtils.isJsonexist(getApplicationContext())) {
				parsejsontolist(getJSONFrominternal());

			} else {
				parsejsontolist(getJSONFromAsset("init.txt"));
			}
			lazysnd = new LazySndAdapter(DownloadListActivity.this, list);
			mainListView.setAdapter(lazysnd);
			updatedDLlist();
		}
	}

	private void showAlert(String title, String content) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(content)
				.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * With no network it only shows an alert. The site fetch and the favourite resend both need a
	 * connection.
	 */
	private void updatedDLlist() {
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			new getsiteThenList().execute(Constant.GETSITE);
			ratethese();
		} else {
			showAlert("خطا در اتصال به اینترنت",
					" دستگاه خود را به اینترنت وصل کنید!!!");
		}

	}

	/**
	 * Sends one rate request per pending web id, then marks that id as sent right away. It does
	 * not wait for the request's result. Connectivity is checked again before each id, so ids
	 * reached while offline stay pending for the next call.
	 */
	public void ratethese() {
		mDao = new FavDao(getApplicationContext(), "favs");
		mDao.open();
		notSendedratelist = mDao.getAllnotSendedfavsWid();

		for (int i = 0; i < notSendedratelist.size(); i++) {
			if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

				new gohere().execute(Constant.rate_URL
						+ notSendedratelist.get(i));

				mDao.updateFavStatus(notSendedratelist.get(i));

			}
		}
		mDao.closeDatabase();

	}

	// this part is for store json data from web in file, for offline mode
	private void StoreJson(String jsonString) {
		FileOutputStream fos = null;// For the file to write to...

		try {
			// To open up a filestream to write to the file.
			fos = openFileOutput("init.txt", Context.MODE_PRIVATE);

			// Writing the string to the file
			fos.write(jsonString.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Memory-maps the whole file and decodes it with the default charset, the same one StoreJson
	 * used to write it. Returns null if the file cannot be read.
	 */
	public String getJSONFrominternal() {
		FileInputStream fis = null;// For the file to read from...
		String context = null;
		try {
			// To open up a filestream to read from the file.
			fis = openFileInput("init.txt");

			FileChannel fc = fis.getChannel();

			MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0,
					fc.size());
			context = Charset.defaultCharset().decode(bb).toString();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return context;
	}

	/**
	 * Sizes the buffer from available() and fills it in one read. The bytes are decoded as UTF-8,
	 * and null is returned on an IOException.
	 */
	public String getJSONFromAsset(String url) {
		String json = null;
		try {
			InputStream is = getAssets().open(url);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();

		}
		return json;
	}

	/**
	 * Expects a top-level object with the item array under the key "Mola Ali". Invalid JSON or a
	 * missing key throws before list.clear(), so list keeps its old items. An error partway
	 * through the array leaves only the items parsed so far.
	 */
	public void parsejsontolist(String result) {

		try {
			Log.e("result", result);
			JSONObject jObj = new JSONObject(result);
			JSONArray jsonArray = jObj.getJSONArray("Mola Ali");

			ItemDownload objItem;

			JSONObject objJson;
			list.clear();

			mDao = new FavDao(DownloadListActivity.this, "favs");
			mDao.open();
			ArrayList<String> allfavsWids = mDao.getAllfavsWid();
			notSendedratelist = mDao.getAllnotSendedfavsWid();

			mDao.closeDatabase();
			for (int i = 0; i < jsonArray.length(); i++) {
				objJson = jsonArray.getJSONObject(i);
				objItem = new ItemDownload();
				objItem.setuptime(Long.parseLong(objJson.getString("uptime")));
				objItem.setCategoryName(objJson.getString("category_name"));
				objItem.setName(objJson.getString("mp3_title"));
				objItem.setUrl(objJson.getString("mp3_url"));
				objItem.setpicUrl(Constant.SERVER_IMAGE_UPFOLDER
						+ objJson.getString("mp3_thumbnail"));
				objItem.setViewed(objJson.getInt("viewed"));
				objItem.setRate(objJson.getInt("rate"));
				objItem.setdesc(objJson.getString("mp3_description"));
				objItem.setduration(objJson.getString("mp3_duration"));
				objItem.setShareurl(objJson.getString("share_url"));
				objItem.setWebid(objJson.getInt("id"));

				// 2: downloaded, 0: default
				int status;
				if (objItem.isexist()) {
					status = DownloadConstants.STATUS_INSTALL;
				} else {
					status = DownloadConstants.STATUS_DEFAULT;
				}
				objItem.setStatus(status);

				// 10: favourite not yet sent to server, 11: favourite sent
				if (allfavsWids.contains(objItem.getWebid() + "")) {

					if (notSendedratelist.contains(objItem.getWebid() + "")) {
						objItem.setfav(10);
					} else {
						objItem.setfav(11);
					}
				} else {
					objItem.setfav(0);
				}

				// Each item whose isexist() is true is written to its category table. This happens
				// on every parse, including each refresh.
				if (status == DownloadConstants.STATUS_INSTALL) {
					saveToDB(objItem);
				}
				list.add(objItem);

			}

		}

		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a cancelable progress dialog while it fetches the category JSON as a string. On
	 * success it caches the text and rebuilds the list and adapter.
	 */
	private class getListfromserver extends AsyncTask<String, Void, String> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DownloadListActivity.this);
			pDialog.setMessage(getString(R.string.updateMSG));
			pDialog.setCancelable(true);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {

			return JsonUtils.getJSONString(params[0]);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			if (result == null || result.length() == 0) {
				showToast("مشکل در دریافت لیست دانلودها");
			} else {

				// Only a response that holds the list replaces the cached copy.
				try {
					// Used only as a check: a reply without the array throws here and skips
					// StoreJson, so the cache keeps the last good list.
					new JSONObject(result).getJSONArray("Mola Ali");
					StoreJson(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs even when the check above failed. parsejsontolist then catches the same
				// error and leaves list unchanged.
				parsejsontolist(result); // parse to list then show

				lazysnd = new LazySndAdapter(DownloadListActivity.this, list);
				mainListView.setAdapter(lazysnd);

			}

		}
	}

	/**
	 * Fetches a JSON object holding "site". It saves that value in preferences under "getsite" and
	 * in Constant.Baseurl before starting the category fetch.
	 */
	private class getsiteThenList extends AsyncTask<String, Void, Void> {
		private JSONObject jsite;

		@Override
		protected Void doInBackground(String... urls) {

			jsite = JsonUtils.getJSONFromUrl(urls[0]);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {

				// A null reply, or a missing "site" key caught below, ends the chain silently,
				// with no list fetch and no message.
				if (jsite != null) {
					SharedPreferences.Editor editor = G.mSharedPreferences.edit();
					editor.putString("getsite", jsite.getString("site"));
					editor.commit();
					Constant.Baseurl = jsite.getString("site");

					new getListfromserver()
							.execute(Constant.CATEGORY_ITEM_URL + CATID);
					Log.e("site", Constant.CATEGORY_ITEM_URL + CATID);
					Log.e("sitesitesite", jsite.getString("site"));

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Opens the DAO with the item's category name, where favourites use "favs". It saves the item
	 * with a path built from StorageUtils.FILE_ROOT, then broadcasts type 8 so a listener can
	 * reload.
	 */
	private void saveToDB(ItemDownload objItem) {
		mDao = new FavDao(DownloadListActivity.this,
				objItem.getCategoryName());
		mDao.open();

		favBox d = new favBox();
		d.setWebid(objItem.getWebid());
		d.setUrl(objItem.getUrl());
		d.setName(objItem.getName());
		d.setCatname(objItem.getCategoryName());
		d.setpicurl(objItem.getpicUrl());
		d.setdesc(objItem.getdesc());
		d.setViewed(objItem.getViewed());
		d.setRate(objItem.getRate());
		d.setSavedPath(StorageUtils.FILE_ROOT + objItem.getfileName());
		d.setStatus(DownloadConstants.STATUS_INSTALL);
		mDao.save(d);
		mDao.closeDatabase();

		Intent broadcastIntent = new Intent("com.lorranor.fatemiye.DemoActivity");
		broadcastIntent.putExtra("type", 8);
		getBaseContext().sendBroadcast(broadcastIntent);

	}

	public void showToast(String msg) {
		Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		kharid = G.mSharedPreferences.getBoolean("prem", false);

	}

	/**
	 * The null check binds and starts the music service once per activity instance. Starting it as
	 * well as binding keeps it running after unbinding, until onBackPressed stops it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (playIntent == null) {
			playIntent = new Intent(this, MusicService.class);
			bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
			startService(playIntent);
		}
	}

	/**
	 * Sends type 7 to DownloadService and releases the receiver and the notification. The null
	 * check skips the unbind after onBackPressed has already done it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDao != null) {
			mDao.closeDatabase();
		}
		Intent downloadIntent = new Intent(getApplicationContext(),
				DownloadService.class);
		downloadIntent.setAction("com.download.services.IDownloadService");
		downloadIntent.putExtra("type", 7);
		startService(downloadIntent);
		unregisterReceiver(mReceiver);
		if (musicConnection != null)
			unbindService(musicConnection);
		mNotificationHelper.completed();

	}

	/**
	 * Stops the music service and unbinds it. musicConnection is then set to null so onDestroy
	 * does not unbind a second time.
	 */
	@Override
	public void onBackPressed() {

		stopService(playIntent);
		if (musicConnection != null)
			unbindService(musicConnection);
		musicConnection = null;

		mNotificationHelper.completed();

		super.onBackPressed();

	}

	/**
	 * Publishes the bound service through the static musicSrv.
	 */
	private ServiceConnection musicConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
			musicSrv = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	private MyReceiver mReceiver;

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}

		/**
		 * The empty statement means intents without the activity's own action skip the switch. The
		 * connectivity check below runs separately from it.
		 */
		private void handleIntent(Intent intent) {
			if (intent == null
					|| !intent.getAction().equals(
							"com.download.activities.DownloadListActivity"))
				;
			else {

				int type = intent.getIntExtra("type", -1);

				// 0 reports progress, 1 and 9 remove a row, and 6 adds one. Only case 1 also marks
				// matching list items as installed.
				switch (type) {
				case 0: {
					String url = intent.getStringExtra("url");
					View taskListItem = downloadListView.findViewWithTag(url);
					ViewHolder viewHolder = new ViewHolder(taskListItem);
					viewHolder.setData(url,
							intent.getStringExtra("process_speed"),
							intent.getStringExtra("process_progress"));

					// the notification follows the first download that reports progress
					if (!lock) {
						tempurl = url;
						lock = true;
					}
					if (tempurl.equals(url)) {

						mNotificationHelper.progressUpdate(intent
								.getStringExtra("process_progress"));
					}

					break;
				}
				case 1: {
					String url = intent.getStringExtra("url");
					if (!TextUtils.isEmpty(url)) {
						downloadListAdapter.removeItem(url);

						if (tempurl.equals(url)) {
							lock = false;
							mNotificationHelper.completed();
						}

						// The whole list is scanned, and every entry with the finished URL whose
						// file exists is saved.
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getUrl().equals(url)) {
								if (list.get(i).isexist()) {
									list.get(i).setStatus(DownloadConstants.STATUS_INSTALL);
									saveToDB(list.get(i));
								}
							}
						}
						lazysnd.notifyDataSetChanged();

					}
					mNotificationHelper.completed();
					break;
				}

				case 6: {
					String url = intent.getStringExtra("url");
					boolean isPaused = intent.getBooleanExtra("is_paused",
							false);
					if (!TextUtils.isEmpty(url)) {
						downloadListAdapter.addItem(url, isPaused);

						mNotificationHelper
								.createNotification(NetworkUtils.getFileNameFromUrl(url));

						dltitle.setText(NetworkUtils.getFileNameFromUrl(url)
								+ " ." + "به لیست دانلود اضافه شد ");
						// Fades the message in, then fades it out with 3000 as the last argument.
						Anims.fade(dltitle, true, 0);
						Anims.fade(dltitle, false, 3000);

					}
					break;
				}
				case 9: {
					String url = intent.getStringExtra("url");
					if (!TextUtils.isEmpty(url)) {
						downloadListAdapter.removeItem(url);
						if (tempurl.equals(url)) {
							lock = false;
							mNotificationHelper.completed();
						}
					}
					mNotificationHelper.completed();

					break;
				}

				}
			}

			// When the connection returns, favourites queued while offline are resent.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (NetworkUtils
						.isNetworkAvailable(getApplicationContext())) {

					ratethese();
					showToast("اینترنت وصل شد");

				} else {
					showToast("اتصال اینترنت را بررسی نمایید");
				}
			}

		}

	}

	/**
	 * A request whose reply is ignored. It has no onPostExecute, so success or failure is never
	 * reported.
	 */
	private class gohere extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... urls) {
			Log.e("like", urls[0]);

			JsonUtils.getJSONString(urls[0]);

			return null;
		}

	}

}
