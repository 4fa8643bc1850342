/*
 * The constructor sets the storage state, empties FILE_ROOT, saves the network so it can be
 * toggled, and makes bindService hand back musicService's binder. launch follows the launcher
 * entry to the download screen and then pumps. pump hands started-service intents to the service
 * objects built here and advances the main looper. row and text read the screen, and waitFor polls
 * by pumping. startServer runs the python stub at most once per JVM.
 */
package com.lorranor.sibhelal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.download.services.DownloadService;
import com.download.utils.StorageUtils;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Plays the device's part for the app under Robolectric: storage, network, the services that the
 * app starts and binds, the main looper, and the stub web API (one process for the test run).
 */
public class Device {
	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Both services are created here, not by the app. pump feeds them intents, and bindService for
	 * MusicService returns this instance's binder.
	 */
	public final MusicService musicService = Robolectric.buildService(MusicService.class).create().get();
	public final DownloadService downloadService = Robolectric.buildService(DownloadService.class).create().get();
	private final NetworkInfo network;
	public DownloadListActivity screen;

	public Device(boolean storage, boolean online) {
		if (storage) {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		}
		// listFiles returns null when the folder does not exist, which the loop guard allows for.
		File[] old = new File(StorageUtils.FILE_ROOT).listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		// The network is saved before going offline so setOnline(true) can restore the same
		// object.
		network = connectivity().getActiveNetworkInfo();
		setOnline(online);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MusicService.class), musicService.onBind(null));
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public void setOnline(boolean online) {
		shadowOf(connectivity()).setActiveNetworkInfo(online ? network : null);
	}

	/** Starts the app from its launcher entry and follows it to the download screen. */
	public DownloadListActivity launch() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The entry activity is read from the manifest's launcher intent, so the test follows
		// whatever the launcher opens.
		Class<? extends Activity> entry = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity first = Robolectric.buildActivity(entry, launcher).setup().get();
		// The screen is built from the intent the entry activity started, carrying its catid and
		// catname extras.
		Intent next = shadowOf(first).getNextStartedActivity();
		screen = Robolectric.buildActivity(DownloadListActivity.class, next).setup().get();
		pump();
		return screen;
	}

	/** Hands started services their intents and runs what the main looper has due. */
	public void pump() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Intents for any other service go to musicService.
			if (intent.getComponent().getClassName().equals(DownloadService.class.getName())) {
				downloadService.onStartCommand(intent, 0, 0);
			} else {
				musicService.onStartCommand(intent, 0, 0);
			}
		}
		// idleFor runs main-looper work due within the next 20 ms of simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	public void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The 20 second limit is wall-clock time, since background downloads run on real threads.
		long deadline = System.currentTimeMillis() + 20000;
		pump();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
			// Each poll pumps, so listener callbacks posted by background tasks get run before the
			// condition is checked again.
			pump();
		}
	}

	/** The item row of the main list that shows this title, or null. */
	public View row(String title) {
		ListView list = screen.findViewById(R.id.ListViewup);
		// Only rows currently laid out are searched, so an item scrolled off screen gives null.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.item_name)).getText().toString().equals(title)) {
				return row;
			}
		}
		return null;
	}

	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	public static synchronized void startServer() throws Exception {
		// It tries up to 100 times, 100 ms apart, about 10 seconds. A successful connect means a
		// server already listens, so nothing is started. The method is synchronized so two callers
		// cannot both start one.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("127.0.0.1", 8642)) {
				return;
			} catch (java.io.IOException notYet) {
				if (i == 0) {
					// Only the first failed attempt starts python3, run from the working
					// directory. A shutdown hook ends it when the JVM exits.
					Process server = new ProcessBuilder("python3", "stubs/server.py").inheritIO().start();
					Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
				}
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("stub server did not start");
	}
}
