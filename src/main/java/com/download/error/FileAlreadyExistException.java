/*
 * A download error type that only passes its detail message up to DownloadException.
 */
package com.download.error;

public class FileAlreadyExistException extends DownloadException {
 private static final long serialVersionUID = 1L;
 public FileAlreadyExistException(String detailMessage) {
  super(detailMessage);
 }
}
