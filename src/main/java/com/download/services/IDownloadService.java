package com.download.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The interface that DownloadService hands to bound clients, as the aidl tool would make it for
 * clients in the same process.
 */
public interface IDownloadService extends IInterface {
	void startManage() throws RemoteException;

	void addTask(String url) throws RemoteException;

	void pauseTask(String url) throws RemoteException;

	void deleteTask(String url) throws RemoteException;

	void continueTask(String url) throws RemoteException;

	/**
	 * Stub does not override onTransact, so only callers in the same process can use it.
	 */
	abstract class Stub extends Binder implements IDownloadService {
		private static final String DESCRIPTOR = "com.download.services.IDownloadService";

		public Stub() {
			// Lets queryLocalInterface with DESCRIPTOR return this object directly.
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
