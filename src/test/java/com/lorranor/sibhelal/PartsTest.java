/*
 * Drives single parts of the app directly, without launching its screens: DownloadService through
 * start commands and its bound interface, the favourites adapter's pictures, the Anims view
 * helpers, NotificationHelper's progress notification, and Utilities.gethumanTime. The service
 * tests count the broadcasts recorded by Robolectric's application shadow, so each assertion
 * checks how many type-6 broadcasts for one URL have been sent so far. Timed UI work is advanced
 * by idling the main looper, not by waiting in real time.
 */
package com.lorranor.sibhelal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.download.activities.favBox;
import com.download.db.FavoriteAdapter;
import com.download.services.DownloadService;
import com.download.services.IDownloadService;
import com.download.utils.Anims;
import com.download.utils.NotificationHelper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** DownloadService's commands and bound interface, the favourites' pictures, and the UI helpers. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
	/**
	 * JUnit makes a new instance of this class for every test method, so the device and the
	 * activity are rebuilt each time.
	 */
	private final Device device = new Device(true, true);
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private static final String URL = "http://127.0.0.1:8642/mp3/ali1.mp3";

	/**
	 * Counts every broadcast sent so far whose type extra is 6 and whose url extra is URL. Intents
	 * without a type read as -1 and never match. The count is cumulative over a test, so later
	 * assertions compare against the running total.
	 */
	private long added() {
		return shadowOf(device.app).getBroadcastIntents().stream()
				.filter(i -> i.getIntExtra("type", -1) == 6 && URL.equals(i.getStringExtra("url"))).count();
	}

	/**
	 * onStartCommand is called directly with this intent, so it never passes through the system's
	 * delivery.
	 */
	private static Intent command(int type) {
		return new Intent("com.download.services.IDownloadService").putExtra("type", type).putExtra("url", URL);
	}

	@Test
	public void downloadServiceQueuesAUrlOnceUntilStopped() {
		DownloadService service = device.downloadService;
		service.onStartCommand(command(6), 0, 0);
		// A second type-6 command for the same URL must not broadcast again, so the total stays at
		// 1.
		service.onStartCommand(command(6), 0, 0);
		assertEquals(1, added());
		// After a type-7 command for that URL, the same type-6 command is accepted anew and the
		// total rises to 2.
		service.onStartCommand(command(7), 0, 0);
		service.onStartCommand(command(6), 0, 0);
		assertEquals(2, added());
	}

	@Test
	public void boundClientAddsATaskAndUnbindingKeepsStartedDownloads() throws Exception {
		DownloadService service = device.downloadService;
		// The cast throws unless the binder returned by onBind implements IDownloadService itself.
		IDownloadService bound = (IDownloadService) service.onBind(new Intent());
		bound.addTask(URL);
		assertEquals(1, added());
		// A start command for a URL that was already added through the binder adds nothing.
		service.onStartCommand(command(6), 0, 0);
		service.onUnbind(new Intent());
		// Unbinding leaves the task in place: this command is still treated as a duplicate, so the
		// total stays 1.
		service.onStartCommand(command(6), 0, 0);
		assertEquals(1, added());
	}

	@Test
	public void favouriteShowsItsAssetPictureOrElseTheAppIcon() throws Exception {
		favBox found = new favBox();
		found.setpicurl("ali1.png");
		favBox missing = new favBox();
		missing.setpicurl("none.png");
		FavoriteAdapter adapter = new FavoriteAdapter(Arrays.asList(found, missing), activity);
		ListView parent = new ListView(activity);
		// getView returns the ImageView itself as the row, hence the cast.
		ImageView shown = (ImageView) adapter.getView(0, null, parent);
		ImageView icon = (ImageView) adapter.getView(1, null, parent);
		// The drawables are polled until both are set before any check is made.
		device.waitFor(() -> shown.getDrawable() != null && icon.getDrawable() != null);
		// The existing asset ali1.png gives an intrinsic width of 96. There is no asset for
		// none.png, so that row falls back to the app icon resource.
		assertEquals(96, shown.getDrawable().getIntrinsicWidth());
		assertEquals(R.drawable.appicon, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void fadeShowsThenHidesAndShowAndHideSwapsTwoViews() {
		LinearLayout root = new LinearLayout(activity);
		View title = new View(activity), other = new View(activity);
		title.setVisibility(View.GONE);
		root.addView(title);
		root.addView(other);
		activity.setContentView(root);

		// The title starts GONE. After 1000 ms of looper time it is visible and fully opaque, so
		// the second call has not yet hidden it. After 3000 ms more (4000 ms in total) it is GONE.
		Anims.fade(title, true, 0);
		Anims.fade(title, false, 3000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals(1f, title.getAlpha(), 0f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(View.GONE, title.getVisibility());

		// Starting from title GONE and other VISIBLE, one second of looper time is enough for
		// showAndhide to swap them.
		Anims.showAndhide(title, other);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals(View.GONE, other.getVisibility());
	}

	@Test
	public void notificationFollowsProgressUntilCompleted() {
		NotificationManager notes = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationHelper helper = new NotificationHelper(device.app);
		// Calling completed() before any notification exists must not throw.
		helper.completed();
		helper.createNotification("ali1.mp3");
		// The helper posts under notification id 1, with the file name as title and text starting
		// at "0% complete".
		Notification note = shadowOf(notes).getNotification(1);
		assertEquals("ali1.mp3", shadowOf(note).getContentTitle().toString());
		assertEquals("0% complete", shadowOf(note).getContentText().toString());
		// progressUpdate takes the percentage as a string and reposts id 1 with "42% complete".
		helper.progressUpdate("42");
		assertEquals("42% complete", shadowOf(shadowOf(notes).getNotification(1)).getContentText().toString());
		// completed() cancels the notification, leaving none active.
		helper.completed();
		assertEquals(0, shadowOf(notes).size());
	}

	@Test
	public void humanTimeCountsBackInPersianUnits() {
		// gethumanTime takes epoch seconds, so now is the millisecond clock divided by 1000. Each
		// case subtracts an age in seconds: for example, 3 * 3600 = 10800 seconds gives 3 hours,
		// 65 days gives 2 months and 400 days gives 1 year.
		long now = System.currentTimeMillis() / 1000, day = 86400;
		assertEquals("لحظاتی پیش", Utilities.gethumanTime(now - 5));
		assertEquals("5 دقیقه پیش", Utilities.gethumanTime(now - 300));
		assertEquals("3 ساعت پیش", Utilities.gethumanTime(now - 3 * 3600));
		assertEquals("2 روز پیش", Utilities.gethumanTime(now - 2 * day));
		assertEquals("2 ماه پیش", Utilities.gethumanTime(now - 65 * day));
		assertEquals("1 سال پیش", Utilities.gethumanTime(now - 400 * day));
	}
}
