/*
 * mTasks holds the queued and running DownloadTasks, and mPausedUrls holds urls whose task was
 * stopped. Both are changed by the public commands and by the listener callbacks, which AsyncTask
 * delivers on the main thread. Tasks added before startManage wait as PENDING until it runs them.
 * A task leaves mTasks when it is stopped, finishes or fails, so hasTask then reports it only if
 * it was paused.
 */
package com.download.services;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the download tasks of DownloadService and tells the download screen of them with
 * broadcasts: type 6 added, 0 progress, 1 finished, 9 removed.
 */
public class DownloadManager implements DownloadTaskListener {
	private final Context mContext;
	private final List<DownloadTask> mTasks = new ArrayList<DownloadTask>();
	/**
	 * Only urls are kept, with no task object, so continueTask builds a fresh DownloadTask that
	 * resumes from the partial file.
	 */
	private final List<String> mPausedUrls = new ArrayList<String>();
	private boolean mRunning;

	public DownloadManager(Context context) {
		mContext = context;
	}

	public void startManage() {
		mRunning = true;
		for (DownloadTask task : mTasks) {
			// Only PENDING tasks start, because an AsyncTask can execute only once.
			if (task.getStatus() == AsyncTask.Status.PENDING) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	public boolean isRunning() {
		return mRunning;
	}

	/**
	 * Stops every task; partial files stay for a later Range request.
	 */
	public void close() {
		mRunning = false;
		for (DownloadTask task : mTasks) {
			// cancel(false) does not interrupt; the task notices isCancelled before its next read.
			task.cancel(false);
		}
		mTasks.clear();
		mPausedUrls.clear();
	}

	public boolean hasTask(String url) {
		return findTask(url) != null || mPausedUrls.contains(url);
	}

	public void addTask(String url) {
		start(url);
		mContext.sendBroadcast(broadcast(6, url).putExtra("is_paused", false));
	}

	public void pauseTask(String url) {
		// A second pause finds no task in mTasks and adds nothing, so a url is never listed twice.
		if (stop(url)) {
			mPausedUrls.add(url);
		}
	}

	public void continueTask(String url) {
		if (mPausedUrls.remove(url)) {
			start(url);
		}
	}

	public void deleteTask(String url) {
		stop(url);
		mPausedUrls.remove(url);
		// This throwaway task is built only for its temp-file path and is never executed.
		new DownloadTask(url, this).getTempFile().delete();
		mContext.sendBroadcast(broadcast(9, url));
	}

	private void start(String url) {
		DownloadTask task = new DownloadTask(url, this);
		// The task is listed even when not running, so a later startManage picks it up.
		mTasks.add(task);
		if (mRunning) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Cancels the url's running task, keeping its partial file; false when none runs.
	 */
	private boolean stop(String url) {
		DownloadTask task = findTask(url);
		if (task != null) {
			task.cancel(false);
			mTasks.remove(task);
		}
		return task != null;
	}

	private DownloadTask findTask(String url) {
		for (DownloadTask task : mTasks) {
			if (task.getUrl().equals(url)) {
				return task;
			}
		}
		return null;
	}

	private Intent broadcast(int type, String url) {
		Intent intent = new Intent("com.download.activities.DownloadListActivity");
		intent.putExtra("type", type);
		intent.putExtra("url", url);
		return intent;
	}

	@Override
	public void preDownload(DownloadTask task) {
	}

	@Override
	public void updateProcess(DownloadTask task) {
		Intent intent = broadcast(0, task.getUrl());
		// With a speed of 120 and a percent of 45, the extras are "120 KB/s" and "45". ViewHolder
		// parses progress with Integer.parseInt, so it must stay a plain integer string.
		intent.putExtra("process_speed", task.getDownloadSpeed() + " KB/s");
		intent.putExtra("process_progress", task.getDownloadPercent() + "");
		mContext.sendBroadcast(intent);
	}

	@Override
	public void finishDownload(DownloadTask task) {
		// Removing the task makes hasTask false again, so the url can be added anew.
		mTasks.remove(task);
		mContext.sendBroadcast(broadcast(1, task.getUrl()));
	}

	@Override
	public void errorDownload(DownloadTask task, Throwable error) {
		error.printStackTrace();
		mTasks.remove(task);
		// A failure sends the same type 9 as deleteTask, so the screen drops the row.
		mContext.sendBroadcast(broadcast(9, task.getUrl()));
	}
}
