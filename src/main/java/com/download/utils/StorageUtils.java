/*
 * Static helpers around FILE_ROOT, the external-storage folder where downloads are written:
 * storage state checks, folder creation, file deletion, and Picasso image loading into an
 * ImageView.
 */
package com.download.utils;

import android.content.Context;
import android.os.Environment;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

public class StorageUtils {
	/**
	 * The path is fixed when the class loads and ends in a slash, so callers can append a file
	 * name directly, as the tests do with "ali1.mp3".
	 */
	public static final String FILE_ROOT = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/sibhelal/";

	public static boolean isSDCardPresent() {
		String state = Environment.getExternalStorageState();
		// Mounted read-only counts as present, though isSdCardWrittenable is false then.
		return Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isSdCardWrittenable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void mkdir() throws IOException {
		File root = new File(FILE_ROOT);
		// This succeeds when the folder already exists and throws only when it is missing and
		// cannot be made.
		if (!root.isDirectory() && !root.mkdirs()) {
			throw new IOException("cannot make " + FILE_ROOT);
		}
	}

	public static boolean delete(File file) {
		return file.delete();
	}

	public static void loadimage(Context context, String url, ImageView iv) {
		Picasso.with(context).load(url).into(iv);
	}
}
