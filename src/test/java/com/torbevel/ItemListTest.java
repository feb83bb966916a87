package com.torbevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torbevel.iconfieldlist.IconfieldText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ItemListTest extends AppTestBase {

	static IconfieldText row(itemlist list, int position) {
		return (IconfieldText) ((ListView) list.findViewById(R.id.itemlist)).getAdapter().getItem(position);
	}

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
	public void showsTheFirstPageCheapestFirstWithoutTheKeyword() {
		itemlist list = results("dress", "0", "1000");
		assertPage(list, "1/3", 8, true, false, true, true);
		assertEquals("棉麻连衣裙", row(list, 0).gettitle());
		assertEquals("19.00", row(list, 0).getprice());
		assertEquals("纯色连衣裙", row(list, 1).gettitle());
	}

	@Test
	public void noMatchSaysSo() {
		results("dress", "1000", "2000");
		assertEquals("没有搜索结果。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pagesThroughTheResults() {
		itemlist list = results("dress", "0", "1000");
		list.findViewById(R.id.btnnextpage).performClick();
		assertPage(list, "2/3", 8, true, true, true, true);
		list.findViewById(R.id.btnlastpage).performClick();
		assertPage(list, "3/3", 2, true, true, false, true);
		assertEquals("310.00", row(list, 1).getprice());
		list.findViewById(R.id.btnprevpage).performClick();
		list.findViewById(R.id.btnfirstpage).performClick();
		assertPage(list, "1/3", 8, true, false, true, true);
	}

	@Test
	public void rowOpensItsDetail() {
		Intent started = clickRow(results("dress", "0", "1000"), 1);
		assertEquals("1013", started.getStringExtra("num_iid"));
		assertEquals("top", started.getStringExtra("source"));
	}
}
