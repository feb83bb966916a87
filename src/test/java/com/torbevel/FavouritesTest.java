/*
 * Checks the favourites screen against the app's SQLite database. Nine rows inserted directly page
 * eight at a time, and paging still works after a pause. An item saved through the detail screen
 * reopens from the database, with the delete label, while the API is down. Deleting from the
 * detail closes it and drops the row once the list comes back. Items saved through itemdetail
 * carry the picture served by TopApiStub.
 */
package com.torbevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torbevel.dbhelper.SQLiteHandler;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends AppTestBase {

	/** Opens an item from the API, as a result row does, and presses save. */
	static void save(String numIid) {
		// Source "top" makes itemdetail load the item from the API, as a search result row does.
		Intent intent = new Intent().putExtra("num_iid", numIid).putExtra("source", "top");
		// launch settles the item's load before the click, and click settles the save.
		click(launch(itemdetail.class, intent), R.id.btnsaveanddel);
	}

	static String page(favoriteitemlist list) {
		int rows = ((ListView) list.findViewById(R.id.itemlist)).getAdapter().getCount();
		return ((TextView) list.findViewById(R.id.tvpage)).getText() + " rows " + rows;
	}

	@Test
	public void listsTheSavedItemsEightAPage() {
		SQLiteHandler db = new SQLiteHandler(RuntimeEnvironment.getApplication(), "torbevel.db", 1);
		// Nine rows at eight a page make two pages: 8 rows on the first and 1 on the second.
		for (int i = 1; i <= 9; i++) {
			db.insertItem("" + i, "fixed", "nick", i + ".00", "item " + i, "", new ByteArrayOutputStream(),
					"1", "0", "0", "0");
		}
		db.close();
		// No settle is needed: the assertions right after setup show the list reads the database
		// on the UI thread.
		ActivityController<favoriteitemlist> screen = Robolectric.buildActivity(favoriteitemlist.class).setup();
		favoriteitemlist list = screen.get();
		assertEquals("1/2 rows 8", page(list));
		assertTrue(list.findViewById(R.id.btnnextpage).isEnabled());
		// A dialog over the list pauses it without stopping it; paging still reads the database.
		screen.pause().resume();
		list.findViewById(R.id.btnnextpage).performClick();
		assertEquals("2/2 rows 1", page(list));
		assertTrue(list.findViewById(R.id.btnprevpage).isEnabled());
	}

	@Test
	public void savedItemOpensFromSQLiteWithDelete() {
		save("1013");
		// With the API stopped, the detail can only get its type, price and picture from SQLite.
		api.stop();
		itemdetail detail = launch(itemdetail.class, clickRow(launch(favoriteitemlist.class, null), 0));
		assertEquals("一口价(元)：", ItemDetailTest.text(detail, R.id.tvtype));
		assertEquals("27.00", ItemDetailTest.text(detail, R.id.tvprice));
		// 60 is the saved picture's width; the fallback image is 80 wide, so this tells them
		// apart.
		assertEquals(60, ItemDetailTest.picture(detail).getWidth());
		assertEquals("删除", ItemDetailTest.text(detail, R.id.btnsaveanddel));
	}

	@Test
	public void deleteRemovesTheItemAndClosesTheDetail() {
		save("1013");
		save("1006");
		ActivityController<favoriteitemlist> list = Robolectric.buildActivity(favoriteitemlist.class).setup();
		assertEquals("1/1 rows 2", page(list.get()));
		itemdetail detail = launch(itemdetail.class, clickRow(list.get(), 0));
		// Pauses and stops the list as if it were hidden behind the detail, so the later restart
		// shows whether it rereads the database.
		list.pause().stop();
		detail.findViewById(R.id.btnsaveanddel).performClick();
		// Deleting finishes the detail instead of leaving it open on an item that no longer
		// exists.
		assertTrue(detail.isFinishing());

		list.restart().resume();
		// Two saved rows minus the deleted one leaves one.
		assertEquals("1/1 rows 1", page(list.get()));
	}
}
