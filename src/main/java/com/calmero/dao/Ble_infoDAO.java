/*
 * Keeps one row per Bluetooth device in tb_info, and update, find and detele all match rows on the
 * ble_addr column. Each method reopens the database into the shared db field, which close then
 * releases. Each reader maps the same seven columns onto a Tb_info.
 */
package com.calmero.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmero.modl.Tb_info;

import java.util.ArrayList;
import java.util.List;

public class Ble_infoDAO {
	private SQLiteDatabase db;
	private DBOpenHelper helper;

	public Ble_infoDAO(Context context) {
		helper = new DBOpenHelper(context);

	}

	public void add(Tb_info tb_info) {

		db = helper.getWritableDatabase();
		db.execSQL(
				"insert into tb_info (name,ble_addr,cpyte,rssi,car_number,car_image,ein) values (?,?,?,?,?,?,?)",
				new Object[] { tb_info.getname(), tb_info.getaddr(),
						tb_info.getcpyte(), tb_info.getrssi(),
						tb_info.getcar_number(), tb_info.getcar_image(),
						tb_info.getein() });
	}

	public void update(Tb_info tb_info) {

		db = helper.getWritableDatabase();
		// The address is bound last because it fills the where clause, and every row with that
		// address takes the new values.
		db.execSQL(
				"update tb_info set name = ?,cpyte = ?,rssi = ?,car_number=?,car_image=?,ein=? where ble_addr = ?",
				new Object[] { tb_info.getname(), tb_info.getcpyte(),
						tb_info.getrssi(), tb_info.getcar_number(),
						tb_info.getcar_image(), tb_info.getein(),tb_info.getaddr() });
	}

	public Tb_info find(String... ble_addr) {

		db = helper.getWritableDatabase();
		// The varargs array is bound as the selection arguments and the query has one placeholder,
		// so callers should pass exactly one address; only the first matching row is returned.
		try (Cursor cursor = db.rawQuery("select * from tb_info where ble_addr = ?",
				ble_addr)) {
			if (cursor.moveToNext()) {
				return new Tb_info(
						cursor.getString(cursor.getColumnIndex("name")),
						cursor.getString(cursor.getColumnIndex("ble_addr")),
						cursor.getBlob(cursor.getColumnIndex("cpyte")),
						cursor.getInt(cursor.getColumnIndex("rssi")),
						cursor.getString(cursor.getColumnIndex("car_number")),
						cursor.getInt(cursor.getColumnIndex("car_image")),
						cursor.getString(cursor.getColumnIndex("ein")));
			} else {
				return null;
			}
		}
	}

	public void detele(String... ble_addr) {

		if (ble_addr.length > 0) {

			StringBuffer sb = new StringBuffer();
			// This builds one placeholder per address. For three addresses the loop gives "?,?,?,"
			// and the trailing comma is removed, giving "in (?,?,?)". An empty array skips the
			// delete entirely.
			for (int i = 0; i < ble_addr.length; i++) {
				sb.append('?').append(',');
			}
			sb.deleteCharAt(sb.length() - 1);
			db = helper.getWritableDatabase();
			db.execSQL("delete from tb_info where ble_addr in (" + sb + ")",
					(Object[]) ble_addr);
		}
	}

	public List<Tb_info> getScrollData(int offset, int maxResult) {
		db = helper.getWritableDatabase();
		List<Tb_info> tb_inaccount = new ArrayList<Tb_info>();
		// SQLite reads "limit ?,?" as offset then count, so offset 10 and maxResult 5 return at
		// most five rows after the tenth. There is no order by clause, so rows come in whatever
		// order SQLite produces.
		Cursor cursor = db.rawQuery("select * from tb_info limit ?,?",
				new String[] { String.valueOf(offset),
						String.valueOf(maxResult) });
		while (cursor.moveToNext()) {
			tb_inaccount.add(new Tb_info(
					cursor.getString(cursor.getColumnIndex("name")),
					cursor.getString(cursor.getColumnIndex("ble_addr")),
					cursor.getBlob(cursor.getColumnIndex("cpyte")),
					cursor.getInt(cursor.getColumnIndex("rssi")),
					cursor.getString(cursor.getColumnIndex("car_number")),
					cursor.getInt(cursor.getColumnIndex("car_image")),
					cursor.getString(cursor.getColumnIndex("ein"))));
		}
		cursor.close();

		return tb_inaccount;
	}

	public long getCount() {
		db = helper.getWritableDatabase();
		long cnt = 0;
		try (Cursor cursor = db.rawQuery("select count(*) from tb_info", null)) {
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
