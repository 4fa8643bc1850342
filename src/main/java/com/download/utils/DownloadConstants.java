/*
 * Integer status codes; ERROR is 4 and COMPLETE is 5, so the values do not follow the declaration
 * order.
 */
package com.download.utils;

public class DownloadConstants {
 public final static int STATUS_DEFAULT = 0;
 public final static int STATUS_DOWNLOADING = 1;
 public final static int STATUS_INSTALL = 2;
 public final static int STATUS_PAUSE = 3;
 public final static int STATUS_COMPLETE = 5;
 public final static int STATUS_ERROR = 4;
 public final static int STATUS_inAsset = 6;

}
