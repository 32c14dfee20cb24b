/*
 * Creates the blecar.db schema with two tables, tb_info for devices and tb_app for settings, which
 * the DAO classes read by column name.
 */
package com.calmero.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "blecar.db";

	/**
	 * Raising this number makes onUpgrade drop both tables and recreate them empty, discarding all
	 * stored rows.
	 */
	private static final int VERSION = 1;

	public DBOpenHelper(Context context) {

		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table tb_info (name varchar(20), ble_addr varchar(30), cpyte BLOB, rssi integer, car_number varchar(20), car_image integer,ein varchar(20))");
		db.execSQL("create table tb_app (password varchar(20),autoEn integer,passwordEn integer,bleaddr varchar(20),background integer,volume integer,obyte BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS tb_info");
		db.execSQL("DROP TABLE IF EXISTS tb_app");
		onCreate(db);

	}
}
