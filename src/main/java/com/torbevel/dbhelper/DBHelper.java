/*
 * Creates the single favourites table the first time the database is opened. SQLiteHandler
 * supplies the table name and the _ID key column. Every other column is text except pic_body,
 * which holds the picture's bytes as a blob.
 */
package com.torbevel.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbevel.dbhelper.SQLiteHandler.itemlistColumns;

/**
 * Creates the favourites table that SQLiteHandler reads and writes.
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this only when the database file does not exist yet, so editing
		// this statement leaves an installed database's table unchanged.
		db.execSQL("create table " + itemlistColumns.TABLE_NAME + " ("
				+ itemlistColumns._ID + " integer primary key autoincrement, "
				+ "num_iid text, type text, price text, title text, nick text, pic_url text, "
				+ "pic_body blob, num text, post_fee text, express_fee text, ems_fee text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
