package com.lorranor.sibhelal;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays downloaded files; songdownloadList holds the songs added to the play list, each with
 * its songTitle and songPath.
 */
public class MusicService extends Service {
	public ArrayList<HashMap<String, String>> songdownloadList = new ArrayList<HashMap<String, String>>();
	private final IBinder musicBind = new MusicBinder();
	private MediaPlayer player;

	public class MusicBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		player = new MediaPlayer();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return musicBind;
	}

	/**
	 * Stops what is playing and plays the file at path.
	 */
	public void playSonginternal(String path) {
		// reset stops current playback and lets the one player take a new source from any state.
		player.reset();
		try {
			player.setDataSource(path);
			// prepare blocks the calling thread until the file is ready.
			player.prepare();
			player.start();
		} catch (IOException e) {
			// A file that cannot be opened leaves the player reset and silent.
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// The player cannot be used after release.
		player.release();
		super.onDestroy();
	}
}
