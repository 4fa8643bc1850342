/*
 * Launches the app from scratch against the local server and waits until the list has three rows,
 * each showing a loaded bitmap picture. It then checks the stored JSON, prints each row's texts,
 * checks the third row's title and draws the whole window into target/start.png. NATIVE graphics
 * mode makes Robolectric render real pixels, which the screenshot depends on.
 */
package com.lorranor.sibhelal;

import static com.lorranor.sibhelal.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: the app from its launcher entry with the stub server, its list refreshed
 * and stored, pictures loaded; prints the list and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startShowsTheListRefreshedFromTheServer() throws Exception {
		Device.startServer();
		Device device = new Device(true, true);
		DownloadListActivity screen = device.launch();
		ListView list = screen.findViewById(R.id.ListViewup);
		// Polls until exactly three rows exist and pictures() confirms that each one has its
		// picture.
		device.waitFor(() -> list.getChildCount() == 3 && pictures(list));
		assertTrue(screen.getJSONFrominternal().contains("ali3.mp3"));

		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println(String.join(" | ", text(row, R.id.item_name), text(row, R.id.item_time),
					text(row, R.id.dls), "views " + text(row, R.id.dlc), "likes " + text(row, R.id.favbtn),
					text(row, R.id.item_btn)));
		}
		assertEquals("شب قدر", text(list.getChildAt(2), R.id.item_name));

		for (int i = 0; i < 25; i++) {
			device.pump();
		}
		View decor = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's size, so a zero width or height would make
		// createBitmap throw. The target directory must already exist, or opening the output
		// stream fails.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Returns false as soon as any row's item_iv holds something other than a BitmapDrawable,
	 * including no drawable at all. With no rows it returns true, which is why the caller also
	 * requires three rows.
	 */
	private static boolean pictures(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (!(((ImageView) list.getChildAt(i).findViewById(R.id.item_iv)).getDrawable() instanceof BitmapDrawable)) {
				return false;
			}
		}
		return true;
	}
}
