/*
 * Wraps one writable SQLite database holding the itemlist table of goods, each row keyed by
 * num_iid and carrying title, price, fees, a picture URL and the picture's bytes. The constructor
 * opens the database through DBHelper and keeps that single handle, which every insert, lookup,
 * delete, count and listing call then shares. close releases it, so no other method may be called
 * afterwards. Reads turn each cursor row into a map keyed by the itemlistColumns constants, which
 * are also the column names, and every query closes its cursor before returning.
 */
package com.torbevel.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLiteHandler {
	/**
	 * Opened once in the constructor and reused by every query; it becomes unusable after close.
	 */
	private SQLiteDatabase sqliteInstance = null;
	Context context = null;
	DBHelper dbHelper = null;

	public SQLiteHandler(Context c, String name, int version) {
		context = c;
		dbHelper = new DBHelper(context, name, null, version);
		// Taking the writable handle here means a database that cannot be opened fails the
		// construction rather than a later call.
		sqliteInstance = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes the database handle before the helper that produced it; synchronized so two threads
	 * closing at once cannot interleave the two steps.
	 */
	public synchronized void close() {
		sqliteInstance.close();
		dbHelper.close();
	}

	public SQLiteDatabase GetSQLiteDatabase() {
		return sqliteInstance;
	}

	// Itemlist Table
	public void insertItem(String num_iid, String type, String nick,
			String price, String title, String pic_url,
			ByteArrayOutputStream pic_body, String num, String post_fee,
			String express_fee, String ems_fee) {

		// Stores one row. pic_body is copied out as a byte array into a BLOB column, so a null
		// stream throws NullPointerException before anything is written.
		ContentValues cv = new ContentValues();
		cv.put(itemlistColumns.num_iid, num_iid);
		cv.put(itemlistColumns.type, type);
		cv.put(itemlistColumns.nick, nick);
		cv.put(itemlistColumns.price, price);
		cv.put(itemlistColumns.title, title);
		cv.put(itemlistColumns.pic_url, pic_url);
		cv.put(itemlistColumns.pic_body, pic_body.toByteArray());
		cv.put(itemlistColumns.num, num);
		cv.put(itemlistColumns.post_fee, post_fee);
		cv.put(itemlistColumns.express_fee, express_fee);
		cv.put(itemlistColumns.ems_fee, ems_fee);

		// The returned row id is discarded, so a failed insert, which returns -1 instead of
		// throwing, is not reported to the caller.
		sqliteInstance.insert(itemlistColumns.TABLE_NAME, null, cv);
	}

	/**
	 * Looks up one row by num_iid through a bound ? parameter and copies all eleven data columns
	 * into a map, the picture as a byte[] and the rest as strings. No match yields an empty map,
	 * and if several rows share the id only the first is read.
	 */
	public Map<String, Object> getSingleItem(String num_iid) {
		Map<String, Object> map = new HashMap<String, Object>();
		String sql = "select * from " + itemlistColumns.TABLE_NAME
				+ " where num_iid=?";
		Cursor cursor = sqliteInstance.rawQuery(sql, new String[] { num_iid });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			map.put(itemlistColumns.num_iid,
					cursor.getString(cursor
							.getColumnIndex(itemlistColumns.num_iid)));
			map.put(itemlistColumns.title,
					cursor.getString(cursor
							.getColumnIndex(itemlistColumns.title)));

			map.put(itemlistColumns.price,
					cursor.getString(cursor
							.getColumnIndex(itemlistColumns.price)));

			map.put(itemlistColumns.type,
					cursor.getString(cursor
							.getColumnIndex(itemlistColumns.type)));
			map.put(itemlistColumns.nick,
					cursor.getString(cursor
							.getColumnIndex(itemlistColumns.nick)));
			map.put(itemlistColumns.pic_url,
					cursor.getString(cursor
							.getColumnIndex(itemlistColumns.pic_url)));
			map.put(itemlistColumns.pic_body,
					cursor.getBlob(cursor
							.getColumnIndex(itemlistColumns.pic_body)));
			map.put(itemlistColumns.num, cursor.getString(cursor
					.getColumnIndex(itemlistColumns.num)));
			map.put(itemlistColumns.post_fee,
					cursor.getString(cursor
							.getColumnIndex(itemlistColumns.post_fee)));
			map.put(itemlistColumns.express_fee,
					cursor.getString(cursor
							.getColumnIndex(itemlistColumns.express_fee)));
			map.put(itemlistColumns.ems_fee,
					cursor.getString(cursor
							.getColumnIndex(itemlistColumns.ems_fee)));
		}

		cursor.close();

		return map;
	}

	/**
	 * Removes every row whose num_iid matches; an unknown id deletes nothing and raises no error.
	 */
	public void deleteItem(String num_iid) {
		sqliteInstance.delete(itemlistColumns.TABLE_NAME,
				itemlistColumns.num_iid + "=?", new String[] { num_iid });

	}

	public Integer getItemCount() {
		Integer _count = 0;
		String sql = "select count(*) from " + itemlistColumns.TABLE_NAME + "";
		// count(*) always returns exactly one row, so moving to the last row lands on it; an empty
		// table gives 0.
		Cursor rec = sqliteInstance.rawQuery(sql, null);
		rec.moveToLast();
		_count = rec.getInt(0);
		rec.close();
		return _count;
	}

	public List<Map<String, Object>> selectItems() {

		// Reads the whole table into a list with one map per row, in the order SQLite returns
		// them; an empty table gives an empty list.
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

		String sql = "select num_iid,type,price,title,pic_url,num,post_fee,express_fee,ems_fee from "
				+ itemlistColumns.TABLE_NAME;

		Cursor cursor = sqliteInstance.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(itemlistColumns.num_iid,
						cursor.getString(cursor
								.getColumnIndex(itemlistColumns.num_iid)));
				map.put(itemlistColumns.price,
						cursor.getString(cursor
								.getColumnIndex(itemlistColumns.price)));
				map.put(itemlistColumns.price,
						cursor.getString(cursor
								.getColumnIndex(itemlistColumns.price)));

				map.put(itemlistColumns.pic_url,
						cursor.getString(cursor
								.getColumnIndex(itemlistColumns.pic_url)));
				map.put(itemlistColumns.num, cursor.getString(cursor
						.getColumnIndex(itemlistColumns.num)));
				map.put(itemlistColumns.post_fee,
						cursor.getString(cursor
								.getColumnIndex(itemlistColumns.post_fee)));
				map.put(itemlistColumns.express_fee,
						cursor.getString(cursor
								.getColumnIndex(itemlistColumns.express_fee)));
				map.put(itemlistColumns.ems_fee,
						cursor.getString(cursor
								.getColumnIndex(itemlistColumns.ems_fee)));

				listItems.add(map);
			}
		}
		cursor.close();
		return listItems;

	}

	public List<Map<String, Object>> selectItemsBypage(Integer pageindex,
			Integer pagesize) {

		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

		// pageindex counts from 1: with pageindex 3 and pagesize 10 the offset is (3-1)*10 = 20,
		// so rows 21 to 30 come back. A null pageindex or pagesize throws NullPointerException
		// when the arithmetic unboxes it.
		String sql = "select num_iid,type,price,title,pic_url,num,post_fee,express_fee,ems_fee from "
				+ itemlistColumns.TABLE_NAME
				+ "  Limit "
				+ pagesize
				+ " Offset "
				+ String.valueOf((pageindex - 1) * pagesize);

		Cursor cursor = sqliteInstance.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(itemlistColumns.num_iid,
						cursor.getString(cursor
								.getColumnIndex(itemlistColumns.num_iid)));
				map.put(itemlistColumns.title,
						cursor.getString(cursor
								.getColumnIndex(itemlistColumns.title)));

				map.put(itemlistColumns.price,
						cursor.getString(cursor
								.getColumnIndex(itemlistColumns.price)));

				map.put(itemlistColumns.price,
						cursor.getString(cursor
								.getColumnIndex(itemlistColumns.price)));

				map.put(itemlistColumns.pic_url,
						cursor.getString(cursor
								.getColumnIndex(itemlistColumns.pic_url)));
				map.put(itemlistColumns.num, cursor.getString(cursor
						.getColumnIndex(itemlistColumns.num)));
				map.put(itemlistColumns.post_fee,
						cursor.getString(cursor
								.getColumnIndex(itemlistColumns.post_fee)));
				map.put(itemlistColumns.express_fee,
						cursor.getString(cursor
								.getColumnIndex(itemlistColumns.express_fee)));
				map.put(itemlistColumns.ems_fee,
						cursor.getString(cursor
								.getColumnIndex(itemlistColumns.ems_fee)));

				listItems.add(map);
			}
		}
		cursor.close();
		return listItems;

	}

	/**
	 * Column names for the itemlist table. Each constant's value equals its name, so the same
	 * strings serve as SQL column names and as map keys in the read methods.
	 */
	public interface itemlistColumns extends BaseColumns {

		String TABLE_NAME = "itemlist";

		String num_iid = "num_iid";
		String type = "type";
		String price = "price";
		String title = "title";
		String nick = "nick";
		String pic_url = "pic_url";
		String pic_body = "pic_body";
		String num = "num";
		String post_fee = "post_fee";
		String express_fee = "express_fee";
		String ems_fee = "ems_fee";

		/**
		 * Twelve names: _ID from BaseColumns followed by the eleven data columns.
		 */
		String[] ALL_COLUMNS = new String[] { _ID, num_iid, type, price, title,
				nick, pic_url, pic_body, num, post_fee, express_fee, ems_fee };

	}

}
