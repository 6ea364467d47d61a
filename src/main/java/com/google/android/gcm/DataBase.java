/*
 * Opens or creates the SQLite file temp.db at schema version 1 and, on first creation, builds one
 * table, noti, with a single non-null integer column noti_id.
 */
package com.google.android.gcm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBase extends SQLiteOpenHelper {
	public static final String tName = "tName";
	public static final String mNotiID = "mNotiID";
	public DataBase(Context context) {
		// The null factory selects the default cursor factory, and onCreate runs only when the
		// file does not yet exist.
		super(context, "temp.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String mNotifi = "create table noti(noti_id integer not null);";
		db.execSQL(mNotifi);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
