/*
 * Reads and writes the donelist and aimlist tables through MyDBOpenHelper. Each call opens the
 * database and closes it before returning, so no connection is held between calls.
 */
package com.bellenor.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class TableDao {
	MyDBOpenHelper helper;

	public TableDao(Context context) {
		helper = new MyDBOpenHelper(context);
	}

	/**
	 * nid is the primary key, so inserting an existing id makes SQLiteDatabase.insert return -1;
	 * that result is ignored and the old row stays unchanged.
	 */
	public void add(String id,String aim,String days) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues value = new ContentValues();
			value.put("nid", id);
			value.put("aim", aim);
			value.put("days", days);
			db.insert("donelist", null, value);
			db.close();
		}
	}
	/**
	 * Same duplicate rule as add, applied to aimlist; days and donedays are stored as integers and
	 * done as text.
	 */
	public void addaim(String id,String aim,int days,int doneday,String done) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues value = new ContentValues();
			value.put("nid", id);
			value.put("aim", aim);
			value.put("days", days);
			value.put("donedays", doneday);
			value.put("done", done);
			db.insert("aimlist", null, value);
			db.close();
		}
	}

	/**
	 * Returns every donelist row as an Items object; an empty table gives an empty list, and null
	 * comes back only if the database was not open.
	 */
	public List<Items> searchItems() {
		List<Items> list = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {

			Cursor cursor = db.rawQuery("select * from donelist", null);
			list = new ArrayList<Items>();
			while (cursor.moveToNext()) {
				Items c = new Items();

				String sid = cursor.getString(cursor.getColumnIndex("nid"));
				String aim = cursor.getString(cursor.getColumnIndex("aim"));
				String days = cursor.getString(cursor.getColumnIndex("days"));
				c.setNid(sid);
				c.setAim(aim);
				c.setDays(days);
				list.add(c);
			}

			cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * Returns the tag column of the aimlist row with this nid, or null if there is none; tag must
	 * be a column name. The loop keeps the last row, which is the only one because nid is the
	 * primary key.
	 */
	public String getItems(String tag, String nid) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String value=null;
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from aimlist where nid=?", new String[] { nid });
			while (cursor.moveToNext()) {
				value = cursor.getString(cursor.getColumnIndex(tag));
			}
			cursor.close();
			db.close();
		}
		return value;
	}
}
