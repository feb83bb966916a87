/*
 * Checks the item detail screen loaded through TopApiStub. The fields fill only after the worker
 * queue runs. Item 1013, the second result of the dress search, shows its type label, price,
 * seller, stock and three postage fees. An auction without pic_url shows the 80-pixel fallback
 * picture. Saving toasts only after the queued save runs, and it stores the title, price, picture
 * URL and picture bytes in SQLite.
 */
package com.torbevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbevel.dbhelper.SQLiteHandler;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailTest extends AppTestBase {

	static String text(itemdetail detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	static Bitmap picture(itemdetail detail) {
		// Assumes the image view holds a BitmapDrawable; anything else fails with
		// ClassCastException.
		return ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.imview)).getDrawable()).getBitmap();
	}

	@Test
	public void showsAFixedPriceItemWithItsPictureOffTheUiThread() {
		Intent row = clickRow(results("dress", "0", "1000"), 1);
		// Built without launch so the screen can be checked before settle().
		itemdetail detail = Robolectric.buildActivity(itemdetail.class, row).setup().get();
		// An empty price shows the item was not fetched on the UI thread during setup.
		assertEquals("", text(detail, R.id.tvprice));
		settle();
		assertEquals("一口价(元)：", text(detail, R.id.tvtype));
		assertEquals("27.00", text(detail, R.id.tvprice));
		assertEquals("卖家昵称：shop13", text(detail, R.id.tvnick));
		assertEquals("数量：17", text(detail, R.id.tvnum));
		assertEquals("平邮:10.00元,快递:15.00元,EMS:25.00元", text(detail, R.id.tvpostfee));
		// 60 is the width of the picture the stub serves; the fallback is 80.
		assertEquals(60, picture(detail).getWidth());
		assertEquals("收藏", text(detail, R.id.btnsaveanddel));
	}

	@Test
	public void showsAnAuctionWithoutPictureAsNoimage() {
		Intent intent = new Intent().putExtra("num_iid", "3001").putExtra("source", "top");
		// The API gives item 3001 no pic_url, so the screen must use its fallback picture.
		itemdetail detail = launch(itemdetail.class, intent);
		assertEquals("拍卖价(元)：", text(detail, R.id.tvtype));
		assertEquals(80, picture(detail).getWidth());
	}

	@Test
	public void saveStoresTheItemAndItsPicture() {
		itemdetail detail = launch(itemdetail.class, clickRow(results("dress", "0", "1000"), 1));
		detail.findViewById(R.id.btnsaveanddel).performClick();
		// No toast yet, because the save waits in the worker queue until settle().
		assertNull(ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals("收藏成功。", ShadowToast.getTextOfLatestToast());

		// Opens the app's own database file by using the same name and version.
		SQLiteHandler db = new SQLiteHandler(detail, "torbevel.db", 1);
		Map<String, Object> saved = db.getSingleItem("1013");
		db.close();
		assertEquals("纯色Dress连衣裙", saved.get("title"));
		assertEquals("27.00", saved.get("price"));
		// The stub builds pic_url from its own host and port, so the stored URL is the API address
		// with router/rest replaced by pic/1013.png.
		assertEquals(api.url().replace("router/rest", "pic/1013.png"), saved.get("pic_url"));
		byte[] png = (byte[]) saved.get("pic_body");
		// A decoded height of 40 proves the blob holds the image itself, not just its URL.
		assertEquals(40, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());
	}
}
