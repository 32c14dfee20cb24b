/*
 * Reads and writes the tb_app settings table through DBOpenHelper as if it held one row: find
 * returns the first row, update rewrites every row, and getCount lets a caller choose between add
 * and update. Each method reopens the database into the shared db field, so close must follow at
 * least one other call.
 */
package com.calmero.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmero.modl.Tb_app;

public class AppDAO {
	private SQLiteDatabase db;
	private DBOpenHelper helper;

	public AppDAO(Context context) {
		helper = new DBOpenHelper(context);

	}

	public void add(Tb_app tb_app) {

		db = helper.getWritableDatabase();
		db.execSQL(
				"insert into tb_app (password,autoEn,passwordEn,bleaddr,background,volume,obyte) values (?,?,?,?,?,?,?)",
				new Object[] { tb_app.getPassword(), tb_app.getautoEn(),
						tb_app.getpasswordEn(), tb_app.getbleaddr(),
						tb_app.getbackground(), tb_app.getvolume(),tb_app.getobyte() });
	}

	public void update(Tb_app tb_app) {

		db = helper.getWritableDatabase();
		// With no where clause, the statement sets every row of tb_app to these values.
		db.execSQL(
				"update tb_app set password = ?,autoEn=?,passwordEn=?,bleaddr=?,background=?,volume=?,obyte=?",
				new Object[] { tb_app.getPassword(), tb_app.getautoEn(),
						tb_app.getpasswordEn(), tb_app.getbleaddr(),
						tb_app.getbackground(), tb_app.getvolume(),tb_app.getobyte() });
	}

	public Tb_app find() {

		db = helper.getWritableDatabase();
		try (Cursor cursor = db.rawQuery("select * from tb_app", null)) {
			// Only the first row is read, and an empty table yields null.
			if (cursor.moveToNext()) {
				return new Tb_app(
						cursor.getString(cursor.getColumnIndex("password")),
						cursor.getInt(cursor.getColumnIndex("autoEn")),
						cursor.getInt(cursor.getColumnIndex("passwordEn")),
						cursor.getString(cursor.getColumnIndex("bleaddr")),
						cursor.getInt(cursor.getColumnIndex("background")),
						cursor.getInt(cursor.getColumnIndex("volume")),
						cursor.getBlob(cursor.getColumnIndex("obyte")));
			}
			return null;
		}
	}

	public long getCount() {
		db = helper.getWritableDatabase();
		long cnt = 0;
		// count(*) always yields one row, so the return of 0 below is reached only if the cursor
		// comes back empty.
		try (Cursor cursor = db.rawQuery("select count(*) from tb_app", null)) {
			if (cursor.moveToNext()) {
				cnt = cursor.getLong(0);
				return cnt;
			}
			return 0;
		}
	}

	public void close() {
		db.close();
	}
}
