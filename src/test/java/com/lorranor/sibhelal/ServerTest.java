/*
 * Runs the app's network jobs end to end. Each test launches the screen, waits until the list
 * fetched from the local server (started once for the class) shows its rows, then clicks through
 * refresh, download, pause, resume, delete and like actions. Results are checked in three places:
 * the views in the download list, the files and FavDao tables on the device, and the counters read
 * back from the server's own JSON. Server-side checks poll with waitFor, because those counters
 * change only after the app's requests complete.
 */
package com.lorranor.sibhelal;

import static com.lorranor.sibhelal.Device.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.download.db.FavDao;
import com.download.utils.JsonUtils;
import com.download.utils.StorageUtils;
import com.helper.Constant;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The jobs that talk to the web API, against the stub server, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	private final Device device = new Device(true, true);
	/**
	 * Set only by launchRefreshed, so progress() and the row-count waits need that call first.
	 */
	private ListView rows;

	/**
	 * The server is started once for the whole class, before any test instance exists.
	 */
	@BeforeClass
	public static void server() throws Exception {
		Device.startServer();
	}

	/**
	 * Launches the app and polls until the row titled "شب قدر" exists, which shows that the list
	 * has been fetched. Only after that is the download list looked up.
	 */
	private void launchRefreshed() throws Exception {
		device.launch();
		device.waitFor(() -> device.row("شب قدر") != null);
		rows = device.screen.findViewById(R.id.download_list);
	}

	/**
	 * Fetches the category 1 JSON from the server on every call and reads one field of one item.
	 * Ids are 1-based, so id 1 reads index 0. optInt gives 0 for a missing field, and an id past
	 * the array end gives a null item and a NullPointerException.
	 */
	private static int onServer(int id, String field) {
		JSONArray items = JsonUtils.getJSONFromUrl(Constant.CATEGORY_ITEM_URL + "1").optJSONArray("Mola Ali");
		return items.optJSONObject(id - 1).optInt(field);
	}

	/**
	 * Reads the first download row's progress bar, or -1 when the list has no row yet. Waits on
	 * progress() > 0 therefore keep polling until a download row appears.
	 */
	private int progress() {
		View row = rows.getChildAt(0);
		return row == null ? -1 : ((ProgressBar) row.findViewById(R.id.progress_bar)).getProgress();
	}

	/**
	 * The bytes the server serves for a file, read from the stubs/mp3 directory to compare with
	 * what was downloaded.
	 */
	private static byte[] served(String name) throws Exception {
		return Files.readAllBytes(Paths.get("stubs/mp3", name));
	}

	@Test
	public void updateButtonRefreshesTheListAndStoresIt() throws Exception {
		// Starting offline leaves the list without the fetched row. Only after going online does
		// the update button bring it in and store the JSON.
		device.setOnline(false);
		device.launch();
		assertEquals(null, device.row("شب قدر"));
		device.setOnline(true);
		device.screen.findViewById(R.id.updbtn).performClick();
		device.waitFor(() -> device.row("شب قدر") != null);
		assertTrue(JsonUtils.isJsonexist(device.app));
	}

	@Test
	public void downloadShowsProgressThenTheItemIsDownloadedSavedAndViewed() throws Exception {
		launchRefreshed();
		// The viewed count is read before the click, so the final check can expect exactly one
		// more.
		int viewed = onServer(1, "viewed");
		NotificationManager notes = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
		device.row("یا علی").performClick();
		device.waitFor(() -> progress() > 0);
		assertTrue(text(device.screen.findViewById(android.R.id.content), R.id.dlTitle).startsWith("ali1.mp3"));
		assertEquals(1, shadowOf(notes).size());
		// The download list emptying marks the end of the download, and every check below relies
		// on the job being finished.
		device.waitFor(() -> rows.getAdapter().getCount() == 0);

		String url = Constant.Baseurl + "mp3/ali1.mp3";
		assertArrayEquals(served("ali1.mp3"), Files.readAllBytes(Paths.get(StorageUtils.FILE_ROOT, "ali1.mp3")));
		// Once downloaded, the item's button carries this other label, and the item's status in
		// the "Motiee" table is 2.
		assertEquals("پاک کردن", text(device.row("یا علی"), R.id.item_btn));
		FavDao motiee = new FavDao(device.app, "Motiee");
		motiee.open();
		assertEquals(2, motiee.getStatusByUrl(url));
		assertEquals(0, shadowOf(notes).size());
		// At least one broadcast with type 8 is sent during the download.
		assertTrue(shadowOf(device.app).getBroadcastIntents().stream().anyMatch(i -> i.getIntExtra("type", -1) == 8));
		device.waitFor(() -> onServer(1, "viewed") == viewed + 1);
	}

	@Test
	public void downloadPausesResumesWhereItStoppedAndDeletes() throws Exception {
		launchRefreshed();
		// While a download runs, its data goes to a ".download" file next to the final name.
		File part = new File(StorageUtils.FILE_ROOT, "ali3.mp3.download");
		device.row("شب قدر").performClick();
		device.waitFor(() -> progress() >= 40);
		// Clicking the item again while it downloads only shows this toast; it does not start a
		// second download.
		device.row("شب قدر").performClick();
		assertEquals("...در حال دانلود این مورد", ShadowToast.getTextOfLatestToast());

		Button pause = (Button) rows.getChildAt(0).findViewById(R.id.btn_pause);
		pause.performClick();
		// After the pause, the pump and the first sleep give writing time to stop. The size is
		// then sampled 300 ms apart and must not grow, and it must stay below the full file's
		// length.
		device.pump();
		Thread.sleep(300);
		long partial = part.length();
		int paused = progress();
		Thread.sleep(300);
		assertEquals(partial, part.length());
		assertTrue(partial < served("ali3.mp3").length);
		assertEquals("ادامه", pause.getText().toString());

		// The same button resumes. The speed text changing shows that progress is reported again,
		// and progress not dropping below the paused value shows the download went on instead of
		// starting over.
		pause.performClick();
		String speed = text(rows.getChildAt(0), R.id.speed);
		device.waitFor(() -> !text(rows.getChildAt(0), R.id.speed).equals(speed));
		assertTrue(progress() >= paused);
		device.waitFor(() -> rows.getAdapter().getCount() == 0);
		assertArrayEquals(served("ali3.mp3"), Files.readAllBytes(Paths.get(StorageUtils.FILE_ROOT, "ali3.mp3")));

		// The finished item's relabelled button is clicked first; clicking the row afterwards
		// starts a new download of the same file.
		device.row("شب قدر").findViewById(R.id.item_btn).performClick();
		device.row("شب قدر").performClick();
		device.waitFor(() -> progress() > 0);
		// Once a running download is deleted, neither the partial file nor the final file remains.
		rows.getChildAt(0).findViewById(R.id.btn_delete).performClick();
		device.waitFor(() -> rows.getAdapter().getCount() == 0);
		assertFalse(part.exists());
		assertFalse(new File(StorageUtils.FILE_ROOT, "ali3.mp3").exists());
	}

	@Test
	public void likeOnlineIsSentAndKeptThenUnlikeIsSent() throws Exception {
		launchRefreshed();
		// The rate is read before the like; one click raises it by one on the server, and a second
		// click brings it back.
		int rate = onServer(1, "rate");
		device.row("یا علی").findViewById(R.id.favbtn).performClick();
		device.waitFor(() -> onServer(1, "rate") == rate + 1);
		FavDao favs = new FavDao(device.app, "favs");
		favs.open();
		// Once the like has reached the server, id 1 is kept in the favs table and no id is left
		// among the unsent ones.
		assertEquals("[1]", favs.getAllfavsWid().toString());
		assertTrue(favs.getAllnotSendedfavsWid().isEmpty());

		device.row("یا علی").findViewById(R.id.favbtn).performClick();
		device.waitFor(() -> onServer(1, "rate") == rate);
		assertTrue(favs.getAllfavsWid().isEmpty());
	}

	@Test
	public void likeQueuedOfflineIsSentWhenTheConnectionComesBack() throws Exception {
		launchRefreshed();
		int rate = onServer(2, "rate");
		device.setOnline(false);
		// The connectivity broadcast makes the app react to the change, and the pump delivers it
		// before the toast is read.
		device.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		device.pump();
		assertEquals("اتصال اینترنت را بررسی نمایید", ShadowToast.getTextOfLatestToast());
		// A like made offline is stored as unsent id 2 instead of reaching the server.
		device.row("مولای من").findViewById(R.id.favbtn).performClick();
		FavDao favs = new FavDao(device.app, "favs");
		favs.open();
		assertEquals("[2]", favs.getAllnotSendedfavsWid().toString());

		device.setOnline(true);
		// Going online and broadcasting again sends the queued like: the server rate rises by one,
		// the unsent list empties and id 2 stays in favs.
		device.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		device.waitFor(() -> onServer(2, "rate") == rate + 1);
		assertEquals("اینترنت وصل شد", ShadowToast.getTextOfLatestToast());
		assertTrue(favs.getAllnotSendedfavsWid().isEmpty());
		assertEquals("[2]", favs.getAllfavsWid().toString());
	}
}
