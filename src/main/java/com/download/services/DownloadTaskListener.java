package com.download.services;

/**
 * Callbacks from a download task, in order preDownload, then updateProcess repeatedly, then
 * finishDownload or errorDownload.
 */
public interface DownloadTaskListener {
 /**
  * update download task progress, call by download task.
  * 
  * @param task
  */
 public void updateProcess(DownloadTask task);
 
 /**
  * when download task finish, call this method.
  * 
  * @param task
  */
 public void finishDownload(DownloadTask task);
 /**
  * when download err, call this method.
  * 
  * @param task
  */
 public void errorDownload(DownloadTask task,Throwable error);
 
 /**
  * call be download task before start download
  * @param task
  */
 public void preDownload(DownloadTask task);
}
