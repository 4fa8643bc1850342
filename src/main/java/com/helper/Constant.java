package com.helper;

/**
 * Addresses of the app's web API. Baseurl is replaced by the site that GETSITE answers.
 */
public class Constant {
	/**
	 * Not final, but the addresses below keep the value it had at class load.
	 */
	public static String Baseurl = "http://127.0.0.1:8642/";
	public static final String GETSITE = Baseurl + "getsite";
	public static final String CATEGORY_ITEM_URL = Baseurl + "list?cat_id=";
	public static final String rate_URL = Baseurl + "rate?id=";
	public static final String unrate_URL = Baseurl + "unrate?id=";
	public static final String VIEW_URL = Baseurl + "view?id=";
	public static final String SERVER_IMAGE_UPFOLDER = Baseurl + "images/";
}
