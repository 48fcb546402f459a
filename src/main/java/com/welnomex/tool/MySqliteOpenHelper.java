/*
 * Opens the app's SQLite database and, on first creation, makes one Air table with an
 * autoincrement id and text columns for air readings and a warning value.
 */
package com.welnomex.tool;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySqliteOpenHelper extends SQLiteOpenHelper{

	MyDataBaseTable myDataBaseTable;
	public MySqliteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL("create table Air(id integer primary key autoincrement,air_temp text,air_humidity text,air_oxygen text,air_ammonia text,air_pm25 text,air_pm10 text,air_tvoc text,air_carbonDioxide text,air_warn text)");
		
	}
	/**
	 * Empty, so raising the version keeps the existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		
	}

}
