package com.download.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The app's database: the favs table and one download table per category (Motiee).
 */
public class DataBaseHandler extends SQLiteOpenHelper {
	private static final String DB_NAME = "sibhelal.db";
	private final Context context;

	public DataBaseHandler(Context context) {
		// Schema version 1. onUpgrade is empty, so raising this number alone leaves existing
		// tables as they are.
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE favs (_id INTEGER PRIMARY KEY AUTOINCREMENT, status INTEGER, webid INTEGER)");
		// The one category table made here, with the column names FavDao's rows are read from.
		db.execSQL("CREATE TABLE Motiee (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, name TEXT,"
				+ " catName TEXT, desc TEXT, picurl TEXT, saved_path TEXT, viewed INTEGER, rate INTEGER,"
				+ " status INTEGER, webid INTEGER, total_size INTEGER, current_size INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Makes the database with its tables when it is not there yet (onCreate).
	 */
	public void createDataBase() throws IOException {
		// The first getWritableDatabase runs onCreate; the returned handle is not kept.
		getWritableDatabase();
	}

	public void openDataBase() throws SQLException {
		getWritableDatabase();
	}

	public void deletedb() {
		// Closes first so no open handle remains on the file being deleted.
		close();
		context.deleteDatabase(DB_NAME);
	}
}
