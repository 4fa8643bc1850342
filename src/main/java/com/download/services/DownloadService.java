/*
 * Runs a DownloadManager inside an Android service and drives it two ways: by intents with the
 * action com.download.services.IDownloadService and an int type extra, and through a bound AIDL
 * interface. The intent types map to add (6), delete (4), pause (3), continue (5), start (2) and
 * stop (7), and any other type is ignored. mStarted records whether the service was ever started
 * by intent, which decides whether unbinding closes the manager.
 */
package com.download.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

public class DownloadService extends Service {

	
	private DownloadManager mDownloadManager;
	/**
	 * Set in onStartCommand and never cleared.
	 */
	private boolean mStarted;
	

	@Override
	public IBinder onBind(Intent intent) {
		return new DownloadServiceImpl();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mDownloadManager = new DownloadManager(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mStarted = true;
		handleCommand(intent);
		// START_NOT_STICKY: if the system kills the service, it is not restarted unless new start
		// intents are pending.
		return START_NOT_STICKY;
	}
	
	
	private void handleCommand(Intent intent) {
		if (intent.getAction().equals(
				"com.download.services.IDownloadService")) {
			int type = intent.getIntExtra("type", -1);
			switch (type) {
			case 6: // add
				String addUrl = intent.getStringExtra("url");
				
				// Skips empty urls and urls the manager already has, so repeated add intents do
				// not queue the same download twice.
				if (!TextUtils.isEmpty(addUrl) && !mDownloadManager.hasTask(addUrl)) {
					mDownloadManager.addTask(addUrl);
				}
				
				break;
			case 4: // delete
				String deleteUrl = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(deleteUrl)) {
					mDownloadManager.deleteTask(deleteUrl);
				}
				break;
			case 3: // pause
				String pauseUrl = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(pauseUrl)) {
					mDownloadManager.pauseTask(pauseUrl);
				}
				break;
			case 5: // continue
				String continueUrl = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(continueUrl)) {
					mDownloadManager.continueTask(continueUrl);
				}
				break;
			case 2: // start
				
				// Starts only when the manager is not already running.
				if (!mDownloadManager.isRunning()) {
					mDownloadManager.startManage();
				}
				break;
			case 7: // stop
				mDownloadManager.close();
				stopSelf();
				break;
			}
		}
	}
	
	
	
	
	@Override
	public void onDestroy() {
		if (mDownloadManager != null) {
			mDownloadManager.close();
		}
		
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// A started service keeps running its intent-started downloads after clients unbind.
		if (!mStarted) {
			mDownloadManager.close();
		}
		return super.onUnbind(intent);
	}

	/**
	 * The bound interface; addTask here does not check hasTask the way the add intent does.
	 */
	private class DownloadServiceImpl extends IDownloadService.Stub {
		@Override
		public void startManage() throws RemoteException {
			mDownloadManager.startManage();
		}

		@Override
		public void addTask(String url) throws RemoteException {
			mDownloadManager.addTask(url);
		}

		@Override
		public void pauseTask(String url) throws RemoteException {

		}

		@Override
		public void deleteTask(String url) throws RemoteException {

		}

		@Override
		public void continueTask(String url) throws RemoteException {

		}
	}

}
