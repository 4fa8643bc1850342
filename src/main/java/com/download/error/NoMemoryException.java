/*
 * A DownloadException subclass carrying just a detail message.
 */
package com.download.error;

public class NoMemoryException extends DownloadException {
 private static final long serialVersionUID = 1L;
 
 public NoMemoryException(String detailMessage) {
  super(detailMessage);
 }
}
