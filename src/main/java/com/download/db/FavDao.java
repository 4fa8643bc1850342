/*
 * Stores and reads rows in two SQLite tables through one database handle. The first table's name
 * is given to the constructor and its rows are keyed by url. The second is a fixed table named
 * favs, keyed by webid. The constructor prepares and opens the database through DataBaseHandler,
 * but mDb stays null until open() is called, so open() must come before any read or write. The url
 * methods update, query or delete every row with a matching url. The favs methods track a status
 * per webid: getAllnotSendedfavsWid selects status 10 and updateFavStatus sets status 1.
 */
package com.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.download.activities.favBox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FavDao {
     /**
      * Static, so each constructor call replaces the table name for every FavDao instance, not
      * just the new one.
      */
     private static String TABLE = "Motiee";
    private SQLiteDatabase mDb;
    private String FAVT="favs";
    private DataBaseHandler dbHandler;
 
 /**
  * An IOException while creating the database becomes an Error, and a SQLException from opening it
  * is rethrown unchanged.
  */
 public FavDao(Context ctx,String Tb) {
	 this.TABLE=Tb;
  dbHandler = new DataBaseHandler(ctx);
    
  try {
   dbHandler.createDataBase();
  } catch (IOException e) {
   throw new Error("Unable to create database");
  }
     
  try {
   dbHandler.openDataBase();
  } catch (SQLException sqle) {
   throw sqle;
  }
 }
 
 /**
  * Inserts all ten fields when no row has this url; otherwise only viewed and rate are overwritten
  * and the other stored fields keep their old values.
  */
 public void save(favBox downloader) {
  if (!exist(downloader.getUrl())) {
   // insert
  
	  ContentValues cv = new ContentValues();
   cv.put("url", downloader.getUrl());
   cv.put("name", downloader.getName());
   cv.put("catName", downloader.getCatname());
   cv.put("desc", downloader.getdesc());
   cv.put("picurl", downloader.getPicurl());
   cv.put("saved_path", downloader.getSavedPath());
   cv.put("viewed", downloader.getViewed());
   cv.put("rate", downloader.getRate());
   cv.put("status", downloader.getStatus());
   cv.put("webid", downloader.getWebid());
 
   mDb.insert(TABLE, null, cv);
  } else {
   // update
   ContentValues cv = new ContentValues();
   cv.put("viewed", downloader.getViewed());
   cv.put("rate", downloader.getRate());
   mDb.update(TABLE, cv, "url=?", new String[] { downloader.getUrl() });
  }
 }
 /**
  * Removes every favs row with this webid; the int is sent as its decimal string, so 42 is matched
  * as "42".
  */
 public void delfav(int webid) {
   
	  mDb.delete(FAVT, "webid=?", new String[] { webid+"" });
	 }
 /**
  * The insert happens only when existfav finds no row with this webid, and existfav searches the
  * table named at construction rather than favs; when a row is found, status is left unchanged.
  */
 public void savefav(int webid,int status) {
	  if (!existfav(webid)) {
	   // insert
	   ContentValues cv = new ContentValues();
	   cv.put("status", status);
	   cv.put("webid", webid);
	  
	
	   mDb.insert(FAVT, null, cv);
	
	  }}
 /**
  * Collects the third column of every favs row whose status is 10, each as a decimal string; no
  * matching rows gives an empty list.
  */
 public ArrayList<String> getAllnotSendedfavsWid() {
		
		 String sql = "select * from " + FAVT + " where status=?";
		 
		 Cursor cursor= mDb.rawQuery(sql, new String[] {"10"});
		 ArrayList<String> nfavs = new ArrayList<String>();
		 if (cursor.moveToFirst()) {
			 do{
				 nfavs.add(cursor.getInt(2)+"");
			 }while(cursor.moveToNext());
		 }
		 cursor.close();
		  return nfavs;
	 }
 /**
  * Same as getAllnotSendedfavsWid but with no status filter.
  */
 public ArrayList<String> getAllfavsWid() {
	 String sql = "select * from " + FAVT;
	 
	 Cursor cursor= mDb.rawQuery(sql, null);
	 ArrayList<String> nfavs = new ArrayList<String>();
	 if (cursor.moveToFirst()) {
		 do{
			 nfavs.add(cursor.getInt(2)+"");
		 }while(cursor.moveToNext());
	 }
	 cursor.close();
	  return nfavs;
	}  
  /**
   * Sets status to 1 on every favs row with this webid, which drops those rows from the status 10
   * selection in getAllnotSendedfavsWid.
   */
  public void updateFavStatus(String webid) {
	   ContentValues cv = new ContentValues();

	   cv.put("status", 1);
	  
	   mDb.update(FAVT, cv, "webid=?", new String[] { webid});

	  
	 
	 }
 
 /**
  * Builds one favBox per row, reading columns by position 1 to 10 and skipping column 0, so the
  * table's column order must match these indexes.
  */
 public List<favBox> getAllData(){
	
    	List<favBox> dataList = new ArrayList<favBox>();
    	String selectQuery = "SELECT  * FROM " + TABLE;
     
        Cursor cursor = mDb.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                favBox row = new favBox();
                row.setUrl(cursor.getString(1));
                row.setName(cursor.getString(2));
                row.setCatname(cursor.getString(3));
                row.setdesc(cursor.getString(4));
                row.setpicurl(cursor.getString(5));
                row.setSavedPath(cursor.getString(6));
                row.setViewed(cursor.getInt(7));
                row.setRate(cursor.getInt(8));
                row.setStatus(cursor.getInt(9));
                row.setWebid(cursor.getInt(10));
               
                dataList.add(row);
            } while (cursor.moveToNext());
        }
        cursor.close();
		return dataList;
    }
 /**
  * Writes total_size on every row with this url; when no row matches, nothing changes.
  */
 public void updateTotalSizeByUrl(String url, long totalSize) {
  ContentValues cv = new ContentValues();

  cv.put("total_size", totalSize);
  mDb.update(TABLE, cv, "url=?", new String[] { url });

 
 }
 
 public void updateCurrentSizeByUrl(String url, long currentSize) {
  ContentValues cv = new ContentValues();
 
  cv.put("current_size", currentSize);
  mDb.update(TABLE, cv, "url=?", new String[] { url });

 
 }
 
 /**
  * Like the size updates, writes status on every row with this url.
  */
 public void updateStatusByUrl(String url, int status) {
   ContentValues cv = new ContentValues();

   cv.put("status", status);
   mDb.update(TABLE, cv, "url=?", new String[] { url });

  
 
 }
 
 /**
  * Returns the first matching row's status, or 0 when no row matches, the same value as
  * DownloadConstants.STATUS_DEFAULT.
  */
 public int getStatusByUrl(String url) {
  int status = 0;
  
  String sql = "select status from " + TABLE + " where url=?";
  Cursor cursor = mDb.rawQuery(sql, new String[] { url });
  if (cursor.moveToFirst()) {
   status = cursor.getInt(0);
  }
  
  cursor.close();
  return status;
 }
 /**
  * Returns an empty string when no row has this url.
  */
 public String getnameByUrl(String url) {
	  String name = "";
	  
	  String sql = "select name from " + TABLE + " where url=?";
	  Cursor cursor = mDb.rawQuery(sql, new String[] { url });
	  if (cursor.moveToFirst()) {
		  name = cursor.getString(0);
	  }
	  
	  cursor.close();
	  return name;
	 }
 
 /**
  * True when at least one row in the constructor's table has this url.
  */
 public boolean exist(String url) {
  boolean exist = false;
  
  String sql = "select * from " + TABLE + " where url=?";
  Cursor cursor = mDb.rawQuery(sql, new String[] { url });
  if (cursor.moveToFirst()) {
   exist = true;
  }
  cursor.close();
 
  return exist;
 }
 /**
  * Checks webid in the constructor's table, passing the int as its decimal string.
  */
 public boolean existfav(int wid) {
	  boolean exist = false;
	  
	  String sql = "select * from " + TABLE + " where webid=?";
	  Cursor cursor = mDb.rawQuery(sql, new String[] { wid+"" });
	  if (cursor.moveToFirst()) {
	   exist = true;
	  }
	  cursor.close();
	  return exist;
	 }
 public void deleteByUrl(String url) {
  mDb.delete(TABLE, "url=?", new String[] { url });
 }
 
 /**
  * Assigns mDb, which every query and update uses; until this runs mDb is null.
  */
 public void open() throws SQLException {
  mDb = dbHandler.getWritableDatabase();

 }
 public void closeDatabase() {
	  if (dbHandler != null) {
	   dbHandler.close();
	  }
	 }
 public void deleteDatabase() {
	  dbHandler.deletedb();
	 }
}
