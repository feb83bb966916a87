/*
 * Checks the search results screen. The first page arrives through the worker queue, eight rows a
 * page, cheapest first, and the titles lose the span markup the API puts around the query. The
 * four paging buttons enable by position. A search with no match toasts. A row opens its detail
 * with num_iid and source "top". An IconfieldTextView with its extra child lays its two child
 * views side by side.
 */
package com.torbevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;

import com.torbevel.iconfieldlist.IconfieldText;
import com.torbevel.iconfieldlist.IconfieldTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ItemListTest extends AppTestBase {

	static IconfieldText row(itemlist list, int position) {
		return (IconfieldText) ((ListView) list.findViewById(R.id.itemlist)).getAdapter().getItem(position);
	}

	/**
	 * enabled lists the expected states of first, previous, next and last, in that order.
	 */
	static void assertPage(itemlist list, String label, int rows, boolean... enabled) {
		assertEquals(label, ((TextView) list.findViewById(R.id.tvpage)).getText().toString());
		assertEquals(rows, ((ListView) list.findViewById(R.id.itemlist)).getAdapter().getCount());
		int[] buttons = { R.id.btnfirstpage, R.id.btnprevpage, R.id.btnnextpage, R.id.btnlastpage };
		boolean[] states = new boolean[4];
		for (int i = 0; i < 4; i++) {
			states[i] = list.findViewById(buttons[i]).isEnabled();
		}
		assertArrayEquals(enabled, states);
	}

	@Test
	public void showsTheFirstPageCheapestFirstOffTheUiThreadWithoutTheMarkup() {
		Intent search = search(launch(torbevel.class, null), "dress", "0", "1000");
		itemlist list = Robolectric.buildActivity(itemlist.class, search).setup().get();
		// An empty page label before settle() shows the search does not run during setup.
		assertEquals("", ((TextView) list.findViewById(R.id.tvpage)).getText().toString());
		settle();
		// 18 matches make three pages of 8, 8 and 2 rows. On page 1 only previous is disabled,
		// while first stays enabled.
		assertPage(list, "1/3", 8, true, false, true, true);
		// The stub wraps the matched "Dress" in a span, so the expected title shows the markup is
		// removed.
		assertEquals("棉麻Dress连衣裙", row(list, 0).gettitle());
		assertEquals("19.00", row(list, 0).getprice());
		assertEquals("纯色Dress连衣裙", row(list, 1).gettitle());
	}

	@Test
	public void noMatchSaysSo() {
		// The price range excludes every dress, so the API reports zero results.
		results("dress", "1000", "2000");
		assertEquals("没有搜索结果。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pagesThroughTheResults() {
		itemlist list = results("dress", "0", "1000");
		click(list, R.id.btnnextpage);
		assertPage(list, "2/3", 8, true, true, true, true);
		click(list, R.id.btnlastpage);
		// The last page has 18 − 16 = 2 rows, and next is the only disabled button.
		assertPage(list, "3/3", 2, true, true, false, true);
		// Rows are sorted by rising price, so row 1 of the last page is the dearest match.
		assertEquals("310.00", row(list, 1).getprice());
		click(list, R.id.btnprevpage);
		// Previous then first returns to page 1 with the same button states as the first load.
		click(list, R.id.btnfirstpage);
		assertPage(list, "1/3", 8, true, false, true, true);
	}

	@Test
	public void rowOpensItsDetail() {
		Intent started = clickRow(results("dress", "0", "1000"), 1);
		assertEquals("1013", started.getStringExtra("num_iid"));
		assertEquals("top", started.getStringExtra("source"));
	}

	@Test
	public void rowWithDeleteButtonPutsTheTitleAfterIt() {
		IconfieldTextView row = new IconfieldTextView(RuntimeEnvironment.getApplication(),
				new IconfieldText("1", "title", "9.00", null, true));
		// Width fixed at 480 and height left free, so the row measures its children as a list
		// would.
		row.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 480, row.getMeasuredHeight());
		// The child with id 101 must start exactly where the child with id 100 ends.
		assertEquals(row.findViewById(100).getRight(), row.findViewById(101).getLeft());
	}
}
