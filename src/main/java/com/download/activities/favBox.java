/*
 * Holds one saved download row: each setter stores its value as given and each getter returns it,
 * with no checks or conversion, so a null string or any int goes through unchanged.
 */
package com.download.activities;

/**
 * One row of a category's download table, as FavDao saves and reads it.
 */
public class favBox {
	/**
	 * These ints carry no meaning here; the tests round-trip values such as status 2 or 3 through
	 * FavDao unchanged.
	 */
	private int webid, viewed, rate, status;
	private String url, name, catname, desc, picurl, savedPath;

	public int getWebid() {
		return webid;
	}

	public void setWebid(int webid) {
		this.webid = webid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCatname() {
		return catname;
	}

	public void setCatname(String catname) {
		this.catname = catname;
	}

	/**
	 * The lower-case accessors getdesc, setdesc and setpicurl are the names the tests call, so
	 * renaming them breaks those callers.
	 */
	public String getdesc() {
		return desc;
	}

	public void setdesc(String desc) {
		this.desc = desc;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setpicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getSavedPath() {
		return savedPath;
	}

	public void setSavedPath(String savedPath) {
		this.savedPath = savedPath;
	}

	public int getViewed() {
		return viewed;
	}

	public void setViewed(int viewed) {
		this.viewed = viewed;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
