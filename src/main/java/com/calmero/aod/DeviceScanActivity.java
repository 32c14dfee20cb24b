/*
 * Lists nearby BLE devices and returns the one the user picks. A scan starts in onCreate. Each
 * scan result is handled on the UI thread, where an address not seen before is appended both to
 * addrs and to the list adapter. A tap stops the scan and finishes with result code 1815 and the
 * chosen address under "addr". onDestroy also stops the scan, covering the case where the user
 * leaves without choosing.
 */
package com.calmero.aod;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.albelio.orange.R;

import java.util.ArrayList;

//扫描BLE设备, 选中后以结果码1815返回地址 "addr"
public class DeviceScanActivity extends Activity {
	private BluetoothAdapter mBluetoothAdapter;
	private ArrayAdapter<String> listAdapter;
	/**
	 * Kept in step with listAdapter: entry i is the address shown in row i, so the tap position
	 * indexes it directly.
	 */
	private final ArrayList<String> addrs = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_devicescan);
		mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView lv = (ListView) findViewById(R.id.devicelist);
		lv.setAdapter(listAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The scan is stopped before finishing so it does not run on after a choice is
				// made.
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				setResult(1815, new Intent().putExtra("addr", addrs.get(position)));
				finish();
			}
		});
		mBluetoothAdapter.startLeScan(mLeScanCallback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
	}

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Both lists are changed only on the UI thread, so addrs and the list rows stay
			// aligned.
			runOnUiThread(new Runnable() {
				public void run() {
					// A device advertises many times during a scan; this check keeps one row per
					// address.
					if (addrs.contains(device.getAddress())) return;
					addrs.add(device.getAddress());
					listAdapter.add(device.getName() + "\n" + device.getAddress());
				}
			});
		}
	};
}
