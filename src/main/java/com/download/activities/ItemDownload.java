/*
 * Holds the fields of one downloadable list item, mostly set and read through plain accessors. A
 * few getters format or derive values instead of returning the field. The duration gets a fixed
 * text suffix, and the upload time is turned into readable text by Utilities. The file name and
 * the on-disk check are both computed from the url each time they are called.
 */
package com.download.activities;

import com.download.utils.NetworkUtils;
import com.download.utils.StorageUtils;
import com.lorranor.sibhelal.Utilities;

import java.io.File;

public class ItemDownload {
	public void setduration(String t) {

		duration = t;
	}

	public String getduration() {

		// Returns display text, not the raw value; a null duration still yields the suffix,
		// preceded by "null".
		return duration+" مگ ";
	}

	public String getuptime() {
		return Utilities.gethumanTime(uptime);
	}

	public void setuptime(long uptime) {

		this.uptime = uptime;
	}

	public int getfav() {

		return fav;
	}

	public void setfav(int fav) {
		this.fav = fav;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public int getViewed() {
		return viewed;
	}

	public void setViewed(int viewed) {
		this.viewed = viewed;
	}

	public int getWebid() {
		return webid;
	}

	public void setWebid(int webid) {
		this.webid = webid;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public String getCategoryName() {
		return catName;
	}

	public void setCategoryName(String categoryname) {
		this.catName = categoryname;
	}

	public String getpicUrl() {
		return picurl;
	}

	public void setpicUrl(String picUrl) {
		this.picurl = picUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getdesc() {
		return desc;
	}

	public void setdesc(String desc) {
		this.desc = desc;
	}

	public String getName() {
		return name;
	}public String getfileName() {
		return NetworkUtils.getFileNameFromUrl(url);
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Looks for the url's file name directly under StorageUtils.FILE_ROOT, so changing the url
	 * changes the answer.
	 */
	public boolean isexist() {
		String fileName = NetworkUtils.getFileNameFromUrl(url);
		File file = new File(StorageUtils.FILE_ROOT, fileName);
		return file.exists();
	}

	private int webid, status, viewed, rate,fav;
	private String picurl, name, desc, url, shareurl, catName,duration;
	private long uptime;

}
