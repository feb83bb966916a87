/*
 * Checks the search form. Categories load through the worker queue into the top spinner, and the
 * sub spinner follows the top selection. An unreachable API shows an error toast on load and
 * blocks searching. A search passes the selected sub-category's cid, or the top category's cid
 * when that category has no children. The four inputs are checked in a fixed order. The menu opens
 * favourites or finishes the form.
 */
package com.torbevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchFormTest extends AppTestBase {

	/**
	 * Reads each entry's toString, which CItem gives as the category name.
	 */
	private static List<String> names(torbevel form, int spinnerId) {
		Spinner spinner = form.findViewById(spinnerId);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++) {
			names.add(spinner.getItemAtPosition(i).toString());
		}
		return names;
	}

	@Test
	public void categoriesLoadOffTheUiThreadAndSubCategoriesFollowTheTopSpinner() {
		torbevel form = Robolectric.buildActivity(torbevel.class).setup().get();
		// Empty before settle(), since the category request is still queued.
		assertEquals(0, names(form, R.id.spcate).size());
		settle();
		assertEquals(Arrays.asList("女装", "男装", "图书"), names(form, R.id.spcate));
		// The sub spinner holds the children of the first top category, which is selected by
		// default.
		assertEquals(Arrays.asList("连衣裙", "T恤"), names(form, R.id.splittlecate));

		((Spinner) form.findViewById(R.id.spcate)).setSelection(1);
		// A new selection queues a request for that category's children, which settle() runs.
		settle();
		assertEquals(Arrays.asList("衬衫"), names(form, R.id.splittlecate));
	}

	@Test
	public void unreachableApiShowsInitErrorAndBlocksSearch() throws Exception {
		// Port 0 binds a free port, and closing the socket leaves that port refusing connections,
		// so every request fails and getJsonResult returns null.
		try (ServerSocket closed = new ServerSocket(0, 1, null)) {
			TopUtil.url = "http://127.0.0.1:" + closed.getLocalPort() + "/router/rest";
		}
		torbevel form = launch(torbevel.class, null);
		assertEquals("初始化数据错误。", ShadowToast.getTextOfLatestToast());

		// The form starts nothing, and the search's toast ends in "!" where the load failure's
		// ends in "。".
		assertNull(search(form, "dress", "1", "100"));
		assertEquals("初始化数据错误!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchOpensResultsWithSubCategoryElseTopCategory() {
		torbevel form = launch(torbevel.class, null);
		Intent started = search(form, "dress", "10", "200");
		assertEquals(itemlist.class.getName(), started.getComponent().getClassName());
		// This is the cid of the default sub-category, the first child of the first top category.
		assertEquals("162104", started.getStringExtra("cid"));
		assertEquals("dress", started.getStringExtra("title"));
		assertEquals("10", started.getStringExtra("start_price"));
		assertEquals("200", started.getStringExtra("end_price"));

		// 图书 has no sub-category, so its own cid is searched.
		((Spinner) form.findViewById(R.id.spcate)).setSelection(2);
		settle();
		assertEquals("50002768", search(form, "android", "1", "99").getStringExtra("cid"));
	}

	@Test
	public void searchChecksItsInputInOrder() {
		torbevel form = launch(torbevel.class, null);
		// Each case is title, low, high and the expected toast. Each one passes every earlier
		// check and breaks the next, so together they prove the order of the checks.
		String[][] cases = {
				{ "", "1", "2", "请输入宝贝名称!" },
				{ "red dress", "1", "2", "不能输入空格!" },
				{ "dress", "", "2", "请输入最低价!" },
				{ "dress", "1", "", "请输入最高价!" } };
		for (String[] c : cases) {
			assertNull(search(form, c[0], c[1], c[2]));
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void menuOpensFavouritesAndExits() {
		torbevel form = launch(torbevel.class, null);
		// OPEN_FAVORITE_ID and EXIT_ID are the ids the form gives its menu items.
		shadowOf(form).clickMenuItem(torbevel.OPEN_FAVORITE_ID);
		assertEquals(favoriteitemlist.class.getName(),
				shadowOf(form).getNextStartedActivity().getComponent().getClassName());

		shadowOf(form).clickMenuItem(torbevel.EXIT_ID);
		assertTrue(form.isFinishing());
	}
}
