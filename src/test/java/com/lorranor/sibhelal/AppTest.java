/*
 * Each test gets a Device with storage mounted and no network, starts the app through its launcher
 * entry, and checks the download screen by finding rows by their shown title. The tests cover the
 * bundled list versus a stored init.txt list, missing storage, playing and deleting an already
 * present file, offline likes stored in the favs table, and the locked and offline item taps.
 */
package com.lorranor.sibhelal;

import static com.lorranor.sibhelal.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.download.db.FavDao;
import com.download.utils.StorageUtils;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The jobs that need no server: the app started offline from its launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Building the Device also empties FILE_ROOT, so files from earlier tests are gone.
	 */
	private final Device device = new Device(true, false);

	@Test
	public void startShowsTheBundledListAndTheOfflineAlert() throws Exception {
		device.launch();
		View row = device.row("یا علی");
		// The bundled list yields two laid-out rows.
		assertEquals(2, ((ListView) device.screen.findViewById(R.id.ListViewup)).getChildCount());
		// Expected texts match the views exactly, trailing and leading spaces included.
		assertEquals("0.06 مگ ", text(row, R.id.dls));
		assertEquals("12", text(row, R.id.dlc));
		assertEquals("3", text(row, R.id.favbtn));
		assertEquals("دانلود", text(row, R.id.item_btn));
		assertTrue(text(row, R.id.item_time).endsWith("پیش"));
		assertEquals(" دستگاه خود را به اینترنت وصل کنید!!!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void startShowsTheCachedListOnceOneIsStored() throws Exception {
		String served = new String(Files.readAllBytes(Paths.get("stubs/data.json")), "UTF-8");
		try (OutputStream out = device.app.openFileOutput("init.txt", 0)) {
			// The stored copy has its "1" key renamed; the screen then shows three rows, so the
			// list is read from init.txt.
			out.write(served.replace("{\"1\":", "{\"Mola Ali\":").getBytes("UTF-8"));
		}
		device.launch();
		assertEquals(3, ((ListView) device.screen.findViewById(R.id.ListViewup)).getChildCount());
		assertEquals("0", text(device.row("شب قدر"), R.id.dlc));
	}

	@Test
	public void startWithoutStorageShowsTheToastAndNoList() throws Exception {
		// This is set after the Device constructor mounted storage, so launch sees storage as
		// removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		device.launch();
		assertEquals("خطای اس دی کارت", ShadowToast.getTextOfLatestToast());
		// With no storage, the list gets no adapter at all.
		assertEquals(null, ((ListView) device.screen.findViewById(R.id.ListViewup)).getAdapter());
	}

	private File downloaded() throws Exception {
		// The folder is made first; the constructor emptied it, so createNewFile returns true. The
		// tests then expect the row holding ali1.mp3 to act as downloaded.
		StorageUtils.mkdir();
		File file = new File(StorageUtils.FILE_ROOT + "ali1.mp3");
		assertTrue(file.createNewFile());
		return file;
	}

	@Test
	public void tappingADownloadedItemAddsItOnceAndPlaysIt() throws Exception {
		String path = downloaded().getPath();
		// Robolectric's MediaPlayer needs media info registered for the path, here 8000 ms long
		// with no prepare delay, before it can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(8000, 0));
		device.launch();
		device.row("یا علی").performClick();
		// The row is tapped twice, yet the list keeps one entry, so a repeat tap adds no
		// duplicate.
		device.row("یا علی").performClick();
		assertEquals("به لیست پخش اضافه شد", ShadowToast.getTextOfLatestToast());
		assertEquals(1, device.musicService.songdownloadList.size());
		assertEquals(path, device.musicService.songdownloadList.get(0).get("songPath"));
		// player is private, so it is read by reflection.
		MediaPlayer player = ReflectionHelpers.getField(device.musicService, "player");
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
	}

	@Test
	public void deleteButtonRemovesTheDownloadedFile() throws Exception {
		File file = downloaded();
		device.launch();
		ListView list = device.screen.findViewById(R.id.ListViewup);
		// The first row's view is rebound to position 1, and its button is clicked without
		// touching the file. It is then rebound to 0 so the row shows the delete label again, and
		// that click removes the file.
		View recycled = list.getAdapter().getView(1, device.row("یا علی"), list);
		recycled.findViewById(R.id.item_btn).performClick();
		assertTrue(file.exists());
		list.getAdapter().getView(0, recycled, list);
		assertEquals("پاک کردن", text(device.row("یا علی"), R.id.item_btn));
		device.row("یا علی").findViewById(R.id.item_btn).performClick();
		// pump delivers the started-service intents and due main-thread work before the file is
		// checked.
		device.pump();
		assertFalse(file.exists());
		assertEquals("دانلود", text(device.row("یا علی"), R.id.item_btn));
	}

	private int favIcon() {
		Button fav = (Button) device.row("یا علی").findViewById(R.id.favbtn);
		// Index 1 of the compound drawables is the top one; its resource id tells which favourite
		// icon is shown.
		return shadowOf(fav.getCompoundDrawables()[1]).getCreatedFromResId();
	}

	@Test
	public void likeIsQueuedOfflineAndUnlikeDeletesIt() throws Exception {
		device.launch();
		// Liking offline raises the count from 3 to 4, shows the pressed icon and stores web id 1
		// as not sent.
		device.row("یا علی").findViewById(R.id.favbtn).performClick();
		assertEquals("4", text(device.row("یا علی"), R.id.favbtn));
		assertEquals(R.drawable.favorite_icon_pressed, favIcon());
		FavDao favs = new FavDao(device.app, "favs");
		favs.open();
		assertEquals("[1]", favs.getAllnotSendedfavsWid().toString());

		// Unliking restores 3 and the normal icon, deletes the stored like, and shows the toast
		// asking for a connection.
		device.row("یا علی").findViewById(R.id.favbtn).performClick();
		assertEquals("3", text(device.row("یا علی"), R.id.favbtn));
		assertEquals(R.drawable.favorite_icon_normal, favIcon());
		assertTrue(favs.getAllfavsWid().isEmpty());
		assertEquals("برای این کار باید به اینترنت متصل باشید", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lockedItemOpensPremiumAndOfflineDownloadAsksToConnect() throws Exception {
		device.launch();
		device.row("مولای من").performClick();
		// The locked item's tap starts the premium activity.
		assertEquals(premium.class.getName(),
				shadowOf(device.screen).getNextStartedActivity().getComponent().getClassName());
		device.row("یا علی").performClick();
		assertEquals("دستگاه خود را به اینترنت وصل نمایید", ShadowToast.getTextOfLatestToast());
		// After pumping, the download list is still empty, so the offline tap queued no download.
		device.pump();
		assertEquals(0, DownloadListActivity.downloadListAdapter.getCount());
	}
}
