package com.download.error;

/**
 * Base of the errors a download task reports.
 */
public class DownloadException extends Exception {
 /**
  * Fixed serial id; change it only when the serial form changes.
  */
 private static final long serialVersionUID = 1L;

 public DownloadException(String detailMessage) {
  super(detailMessage);
 }
}
