/*
 * Creates the app's SQLite file tablelist.db at version 1 with the tables donelist and aimlist,
 * both keyed by the text column nid. onCreate runs only when the file is first made, and onUpgrade
 * is empty, so raising the version changes no tables.
 */
package com.bellenor.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBOpenHelper extends SQLiteOpenHelper {

	public MyDBOpenHelper(Context context) {
		super(context, "tablelist.db", null, 1);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table donelist(nid varchar(100) primary key,aim varchar(100),days varchar(100))");
		db.execSQL("create table aimlist(nid varchar(100) primary key,aim varchar(100),days integer,donedays integer,done varchare(20))");	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
