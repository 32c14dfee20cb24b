/*
 * Covers the BLE side: device scan, pairing and code change from the Bluetooth screen, car choice
 * and encrypted commands from Maincontrol, and frame handling in BluetoothLeService. The helpers
 * play the car. carConnects adds a service to the GATT the service opened and fires the connect
 * and discovery callbacks. carSends delivers a 20-byte notification, and stateFrame builds an
 * AES-encrypted state body with KEY. Tests bind the service through JoinsTest.bindBle and call
 * connect before carConnects, because carConnects reads svc.mBluetoothGatt.
 */
package com.albelio.orange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.calmero.aod.BluetoothLeService;
import com.calmero.aod.DeviceScanActivity;
import com.calmero.aod.Maincontrol;
import com.calmero.dao.AppDAO;
import com.calmero.dao.Ble_infoDAO;
import com.calmero.utils.Aes128;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

/** The car's BLE module is played through Robolectric's Bluetooth shadows. */
public class BleTest extends AppTestBase {
	static final String CAR = "C8:FD:19:0A:01:02";
	/**
	 * Sixteen bytes, the key length AES-128 takes.
	 */
	static final byte[] KEY = "0123456789abcdef".getBytes();
	/**
	 * Both UUIDs follow the Bluetooth base-UUID form, for the 16-bit ids 0xff00 and 0xff01.
	 */
	static final UUID SVC = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
	static final UUID CHR = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");

	/** The GATT the service opened connects, and the car offers its service. */
	static BluetoothGatt carConnects(BluetoothLeService svc) {
		BluetoothGatt gatt = svc.mBluetoothGatt;
		BluetoothGattService s = new BluetoothGattService(SVC, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		// Write and notify on one characteristic, so commands and the car's frames share it.
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(CHR,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		s.addCharacteristic(c);
		shadowOf(gatt).addDiscoverableService(s);
		shadowOf(gatt).allowCharacteristicNotification(c);
		shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
		// Fails here if the service didn't take the callbacks as a live connection.
		assertTrue(svc.state.isbleconnected());
		return gatt;
	}

	/** A 20-byte frame from the car: 00 01 c0 type, then 16 bytes. */
	static void carSends(BluetoothGatt gatt, int type, byte[] body) {
		// Layout: f[0]=0, f[1]=1, f[2]=0xc0, f[3]=type, then bytes 4 to 19 from body. A body
		// shorter than 16 bytes makes arraycopy throw.
		byte[] f = new byte[20];
		f[1] = 1;
		f[2] = (byte) 0xc0;
		f[3] = (byte) type;
		System.arraycopy(body, 0, f, 4, 16);
		BluetoothGattCharacteristic c = gatt.getService(SVC).getCharacteristic(CHR);
		c.setValue(f);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
	}

	/** The car's state frame: key check, random, acc/lock state, encrypted with KEY. */
	static byte[] stateFrame(byte check, int accLock) {
		byte[] plain = new byte[16];
		// The first six bytes repeat check, byte 15 carries the acc/lock value, and the rest stay
		// zero.
		Arrays.fill(plain, 0, 6, check);
		plain[15] = (byte) accLock;
		Aes128 aes = new Aes128();
		aes.incryptkey(KEY);
		return aes.DataEncrypt(plain);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles so the work posted by the click runs before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scanListsDevicesAndReturnsTheChosenAddress() {
		DeviceScanActivity scan = open(DeviceScanActivity.class);
		BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(CAR);
		shadowOf(dev).setName("Orange-T");
		// Feeds one scan result straight to the callback the scan registered.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(dev, -50, new byte[0]);
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) scan.findViewById(R.id.devicelist);
		// Each list item is the name, a newline, then the address.
		assertEquals("Orange-T\n" + CAR, lv.getAdapter().getItem(0));
		shadowOf(lv).performItemClick(0);
		// The same result code, 1815, is what Maincontrol is handed in the next test.
		assertEquals(1815, shadowOf(scan).getResultCode());
		assertEquals(CAR, shadowOf(scan).getResultIntent().getStringExtra("addr"));
		assertTrue(scan.isFinishing());
	}

	@Test
	public void bluetoothScreenPairsAndChangesTheCode() {
		BluetoothLeService svc = JoinsTest.bindBle();
		svc.connect(CAR);
		BluetoothGatt gatt = carConnects(svc);
		Bluetooth bt = open(Bluetooth.class);

		click(bt, R.id.bluetooth_btn03);
		((EditText) shadowOf(dialog()).getView()).setText("1234");
		ok(dialog());
		// Only 8 digits are accepted; a 4-digit code is refused before anything is written.
		assertEquals("请输入8位数字", toast());

		click(bt, R.id.bluetooth_btn03);
		((EditText) shadowOf(dialog()).getView()).setText("12345678");
		ok(dialog());
		byte[] sent = shadowOf(gatt).getLatestWrittenBytes();
		// Byte 3 of a written frame is its type. The pairing body is the 8-digit code written
		// twice.
		assertEquals((byte) 0xac, sent[3]);
		assertEquals("1234567812345678", new String(sent, 4, 16));
		// Ten seconds with no answer from the car let the pairing wait run out and show its result
		// dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("配对码不正确", shadowOf(dialog()).getMessage().toString());

		click(bt, R.id.bluetooth_btn04);
		AlertDialog change = dialog();
		((EditText) change.findViewById(R.id.editText_oldpassword)).setText("12345678");
		((EditText) change.findViewById(R.id.editText_newpassword)).setText("87654321");
		ok(change);
		// The change frame's body is the old code followed by the new one.
		assertEquals("1234567887654321", new String(shadowOf(gatt).getLatestWrittenBytes(), 4, 16));

		AlertDialog before = dialog();
		// A 0xba frame from the car must open a fresh pairing dialog.
		carSends(gatt, 0xba, new byte[16]);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(before, dialog());
		assertEquals(app().getString(R.string.pairingbluetooth), shadowOf(dialog()).getTitle().toString());

		Bluetooth left = open(Bluetooth.class); // the user leaves while pairing: no result dialog afterwards
		click(left, R.id.bluetooth_btn03);
		((EditText) shadowOf(dialog()).getView()).setText("12345678");
		ok(dialog());
		AlertDialog asked = dialog();
		// The screen finishes before the wait runs out, so no new dialog may replace the one
		// already shown.
		left.finish();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertSame(asked, dialog());
	}

	@Test
	public void maincontrolChoosesACarAndSendsEncryptedCommands() {
		BluetoothLeService svc = JoinsTest.bindBle();
		Maincontrol mc = open(Maincontrol.class);
		click(mc, R.id.button_bleConnection);
		Intent scan = next(mc);
		// The scan result is fed directly, and the chosen address must be stored through AppDAO.
		shadowOf(mc).receiveResult(scan, 1815, new Intent().putExtra("addr", CAR));
		AppDAO apps = new AppDAO(app());
		assertEquals(CAR, apps.find().getbleaddr());
		apps.close();

		svc.hand_operation = false;
		svc.connect(CAR);
		BluetoothGatt gatt = carConnects(svc);
		// The 0xac frame carries the key, which must be stored per address in Ble_infoDAO.
		carSends(gatt, 0xac, KEY);
		shadowOf(Looper.getMainLooper()).idle();
		Ble_infoDAO infos = new Ble_infoDAO(app());
		assertArrayEquals(KEY, infos.find(CAR).getcpyte());
		infos.close();

		// Two matching state frames are sent, as in the service test below, before the key is
		// taken as verified.
		carSends(gatt, 0xca, stateFrame((byte) 7, 0));
		carSends(gatt, 0xca, stateFrame((byte) 7, 0));
		assertTrue(svc.state.isokcryptkey());
		click(mc, R.id.button_lock);
		byte[] sent = shadowOf(gatt).getLatestWrittenBytes();
		assertEquals((byte) 0xca, sent[3]);
		Aes128 aes = new Aes128();
		aes.incryptkey(KEY);
		// The command body is decrypted with the same KEY to check its plain bytes at offsets 0,
		// 5, 14 and 15.
		byte[] plain = aes.DataDecrypt(Arrays.copyOfRange(sent, 4, 20));
		assertEquals((byte) 0x82, plain[14]);
		assertEquals((byte) 0x80, plain[15]);
		assertEquals((byte) 0xC8, plain[5]);
		assertEquals((byte) 0x02, plain[0]);
	}

	@Test
	public void serviceHandlesKeyStatePairingAndLockFrames() {
		BluetoothLeService svc = JoinsTest.bindBle();
		svc.connect(CAR);
		BluetoothGatt gatt = carConnects(svc);
		carSends(gatt, 0xac, KEY);
		// The key is stored under the car's address as hex of its bytes: '0' is 0x30, so "0123…"
		// becomes "3031…".
		assertEquals("30313233343536373839616263646566",
				app().getSharedPreferences("ble", 0).getString(CAR, ""));

		carSends(gatt, 0xca, stateFrame((byte) 7, 0));
		carSends(gatt, 0xca, stateFrame((byte) 7, 0));
		assertTrue(svc.rightN > 0);
		assertTrue(svc.state.isokcryptkey());
		// A check value that differs from the earlier frames (9 instead of 7) must zero rightN and
		// clear the verified key.
		carSends(gatt, 0xca, stateFrame((byte) 9, 0));
		assertEquals(0, svc.rightN);
		assertFalse(svc.state.isokcryptkey());

		// The broadcast count is taken first, so only broadcasts sent after this frame are
		// searched.
		int broadcasts = shadowOf(app()).getBroadcastIntents().size();
		carSends(gatt, 0xba, new byte[16]);
		assertTrue(shadowOf(app()).getBroadcastIntents().stream().skip(broadcasts)
				.anyMatch(i -> "BLEPAIR_UPDATE_ACTION".equals(i.getAction())));
		assertTrue(svc.state.isblepasswordupdate());

		// A 0xbb frame must mark the car locked and drop the key state.
		carSends(gatt, 0xbb, new byte[16]);
		assertTrue(svc.state.isbleislocked());
		assertFalse(svc.state.isokcryptkey());
		assertEquals(0, svc.rightN);
	}
}
