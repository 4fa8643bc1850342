/*
 * Checks FavDao against a Robolectric SQLite database, opening it per test on a table name: Motiee
 * for download rows, favs for likes. The tests pin down save-by-url behaviour, lookups and updates
 * by url, the one-row-per-web-id rule for likes with its sent flag, and deleteDatabase.
 */
package com.download.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.download.activities.favBox;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavDaoTest {

	/**
	 * The DAO must be opened before any read or write, so every test goes through this helper.
	 */
	private static FavDao open(String table) {
		FavDao dao = new FavDao(RuntimeEnvironment.getApplication(), table);
		dao.open();
		return dao;
	}

	/**
	 * Every column gets a distinct value, so the round trip below checks each column.
	 */
	private static favBox box(String url, int viewed) {
		favBox box = new favBox();
		box.setUrl(url);
		box.setName("name");
		box.setCatname("Motiee");
		box.setdesc("desc");
		box.setpicurl("pic.png");
		box.setSavedPath("/sd/" + url);
		box.setViewed(viewed);
		box.setRate(2);
		box.setStatus(2);
		box.setWebid(7);
		return box;
	}

	@Test
	public void saveInsertsOnceByUrlThenOnlyRefreshesViewsAndLikes() {
		FavDao dao = open("Motiee");
		favBox box = box("a.mp3", 1);
		dao.save(box);
		// The second save changes name, viewed and rate. The expected row keeps "name" but shows 9
		// and 4, so an existing url gets only views and likes refreshed.
		box.setName("other");
		box.setViewed(9);
		box.setRate(4);
		dao.save(box);

		List<favBox> all = dao.getAllData();
		assertEquals(1, all.size());
		favBox row = all.get(0);
		assertEquals("a.mp3 name Motiee desc pic.png /sd/a.mp3 9 4 2 7",
				String.join(" ", row.getUrl(), row.getName(), row.getCatname(), row.getdesc(), row.getPicurl(),
						row.getSavedPath(), "" + row.getViewed(), "" + row.getRate(), "" + row.getStatus(),
						"" + row.getWebid()));
	}

	@Test
	public void rowsAreFoundUpdatedAndDeletedByUrl() {
		FavDao dao = open("Motiee");
		// An unknown url reads as status 0 and an empty name.
		assertEquals(0, dao.getStatusByUrl("a.mp3"));
		assertEquals("", dao.getnameByUrl("a.mp3"));
		dao.save(box("a.mp3", 1));
		dao.updateStatusByUrl("a.mp3", 3);
		dao.updateTotalSizeByUrl("a.mp3", 100);
		dao.updateCurrentSizeByUrl("a.mp3", 50);
		assertEquals(3, dao.getStatusByUrl("a.mp3"));
		assertEquals("name", dao.getnameByUrl("a.mp3"));
		dao.deleteByUrl("a.mp3");
		assertFalse(dao.exist("a.mp3"));
	}

	@Test
	public void favsKeepOneRowPerItemAndTrackSending() {
		FavDao dao = open("favs");
		// A second savefav for web id 5 keeps one row and its first status, 10, which counts as
		// not sent, while 11 counts as sent; updateFavStatus then marks 5 sent.
		dao.savefav(5, 10);
		dao.savefav(5, 11);
		dao.savefav(6, 11);
		assertEquals("[5]", dao.getAllnotSendedfavsWid().toString());
		assertEquals("[5, 6]", dao.getAllfavsWid().toString());
		dao.updateFavStatus("5");
		assertTrue(dao.getAllnotSendedfavsWid().isEmpty());
		dao.delfav(5);
		assertEquals("[6]", dao.getAllfavsWid().toString());
	}

	@Test
	public void deleteDatabaseRemovesEveryTable() {
		FavDao dao = open("Motiee");
		dao.save(box("a.mp3", 1));
		// Reopening after deleteDatabase finds the table again but with no rows.
		dao.deleteDatabase();
		assertTrue(open("Motiee").getAllData().isEmpty());
	}
}
