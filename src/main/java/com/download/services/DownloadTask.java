/*
 * doInBackground runs download on the thread pool and returns any exception instead of throwing
 * it. onPostExecute, on the main thread, routes that result to the listener. totalSize,
 * downloadSize and networkSpeed are written during the download and read through the getters when
 * the listener handles published progress. Progress is published at most once per UPDATE_INTERVAL,
 * plus once at the end of a complete download.
 */
package com.download.services;

import android.os.AsyncTask;

import com.download.error.FileAlreadyExistException;
import com.download.error.NoMemoryException;
import com.download.utils.NetworkUtils;
import com.download.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one url into a temporary file, which becomes StorageUtils.FILE_ROOT + the file name
 * only when complete. A cancelled task keeps its partial file; a new task for the same url
 * resumes it with a Range request.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Throwable> {
	/**
	 * This interval is in milliseconds, so the listener is not called for every 8 KB buffer.
	 */
	private static final int UPDATE_INTERVAL = 300;

	private final String url;
	private final File file;
	private final File tempFile;
	private final DownloadTaskListener listener;
	private long totalSize;
	private long downloadSize;
	private long networkSpeed;

	public DownloadTask(String url, DownloadTaskListener listener) {
		this.url = url;
		this.listener = listener;
		file = new File(StorageUtils.FILE_ROOT, NetworkUtils.getFileNameFromUrl(url));
		// The temp file is the final name plus ".download" in the same folder, for example
		// ali1.mp3.download, so renameTo stays within one directory.
		tempFile = new File(StorageUtils.FILE_ROOT, file.getName() + ".download");
	}

	public String getUrl() {
		return url;
	}

	public File getTempFile() {
		return tempFile;
	}

	public long getDownloadPercent() {
		// For example, 50 of 200 bytes gives 50*100/200 = 25. Before the response is read,
		// totalSize is 0, so the result is 0 rather than a division by zero.
		return totalSize <= 0 ? 0 : downloadSize * 100 / totalSize;
	}

	/**
	 * Kilobytes a second since this task started.
	 */
	public long getDownloadSpeed() {
		return networkSpeed;
	}

	@Override
	protected void onPreExecute() {
		listener.preDownload(this);
	}

	@Override
	protected Throwable doInBackground(Void... params) {
		try {
			download();
			return null;
		} catch (Exception e) {
			// The exception is returned so that onPostExecute, on the main thread, receives it.
			return e;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		listener.updateProcess(this);
	}

	@Override
	protected void onPostExecute(Throwable error) {
		if (error == null) {
			listener.finishDownload(this);
		} else {
			listener.errorDownload(this, error);
		}
	}

	private void download() throws Exception {
		if (file.exists()) {
			throw new FileAlreadyExistException("file already exists: " + file);
		}
		long previousSize = tempFile.length();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		// Any bytes already in the temp file are asked for from that offset onward.
		if (previousSize > 0) {
			conn.setRequestProperty("Range", "bytes=" + previousSize + "-");
		}
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " for " + url);
		}
		// A 200 means the server ignored Range and is sending the whole file. The count restarts
		// at 0 and the stream below overwrites instead of appending.
		if (code == HttpURLConnection.HTTP_OK) {
			previousSize = 0;
		}
		long remaining = conn.getContentLengthLong();
		// For example, 300 bytes kept and a 206 with 700 bytes left gives totalSize 1000, and
		// downloadSize starts at 300.
		totalSize = previousSize + remaining;
		downloadSize = previousSize;
		// Only the bytes still to come are checked against free space.
		if (remaining > new File(StorageUtils.FILE_ROOT).getUsableSpace()) {
			conn.disconnect();
			throw new NoMemoryException("not enough room for " + file.getName());
		}
		long start = System.currentTimeMillis(), lastUpdate = 0;
		try (InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tempFile, previousSize > 0)) {
			byte[] buffer = new byte[8192];
			int n;
			// isCancelled is checked before each read, so a cancel stops at the next buffer and
			// leaves the written bytes in the temp file.
			while (!isCancelled() && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				downloadSize += n;
				long now = System.currentTimeMillis();
				if (now - lastUpdate >= UPDATE_INTERVAL) {
					lastUpdate = now;
					// Only this session's bytes count, and bytes per millisecond roughly equals
					// KB/s: 512000 new bytes after 1000 ms gives 512. Math.max keeps the first
					// buffer from dividing by zero.
					networkSpeed = (downloadSize - previousSize) / Math.max(1, now - start);
					publishProgress();
				}
			}
		} finally {
			conn.disconnect();
		}
		// A cancelled task skips this; AsyncTask then calls onCancelled instead of onPostExecute,
		// so the listener hears nothing.
		if (!isCancelled()) {
			// A short stream and a failed rename both end in errorDownload, and the temp file
			// stays for a later resume.
			if (downloadSize < totalSize || !tempFile.renameTo(file)) {
				throw new IOException("download of " + url + " did not complete");
			}
			// This last publish lets the screen see the final percent even if the loop's last
			// update was throttled.
			publishProgress();
		}
	}
}
