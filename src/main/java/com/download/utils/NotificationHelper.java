/*
 * Shows a single ongoing download notification and updates its text with a percentage.
 * createNotification must run first, since progressUpdate uses the notification and manager it
 * creates. completed removes the notification and does nothing if none was created.
 */
package com.download.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lorranor.sibhelal.R;

public class NotificationHelper {
	private CharSequence mContentTitle;
	private Context mContext;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private PendingIntent mContentIntent;
	/**
	 * Every helper uses id 1, so two helpers share one notification and each notify replaces the
	 * other's.
	 */
	private int NOTIFICATION_ID = 1;

	public NotificationHelper(Context context) {
		this.mContext = context;

	}

	public void createNotification(String title) {
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.appicon;
		CharSequence tickerText = mContext.getString(R.string.dl);
		long when = System.currentTimeMillis();
		mNotification = new Notification(icon, tickerText, when);

		mContentTitle = title;
		CharSequence contentText = "0% complete";

		Intent notificationIntent = new Intent();
		mContentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);

		mNotification.setLatestEventInfo(mContext, mContentTitle, contentText, mContentIntent);


		// Assignment replaces all other flags with the ongoing flag, which keeps the notification
		// from being swiped away.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;


		mNotificationManager.notify(NOTIFICATION_ID, mNotification);

	}


	
	public void progressUpdate(String percentageComplete) {
		// Takes the number as text, so "42" becomes "42% complete".
		CharSequence contentText = percentageComplete + "% complete";
		mNotification.setLatestEventInfo(mContext, mContentTitle, contentText, mContentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	public void completed() {
		if (mNotificationManager != null)
			mNotificationManager.cancel(NOTIFICATION_ID);
	}
}
