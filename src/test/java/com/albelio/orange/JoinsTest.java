/*
 * Checks the joins between screens, services and receivers: every declared activity opening, a
 * fine's list row opening its record, the Bluetooth screens reaching DeviceScanActivity and
 * handing a scanned address to BluetoothLeService, the service's notification, the security-answer
 * route to a new password, and SendReceiver's timed start. Tests that need the Bluetooth service
 * call bindBle first, so app().mBluetoothLeService is set before any screen opens.
 */
package com.albelio.orange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.widget.ListView;

import com.calmero.aod.BluetoothLeService;
import com.calmero.aod.DeviceScanActivity;
import com.calmero.aod.Maincontrol;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

/** Links between screens, services and receivers, each through the screen that reaches it. */
public class JoinsTest extends AppTestBase {

	/** Hands the real BluetoothLeService's binder to CtrApp's connection, as the host would. */
	static BluetoothLeService bindBle() {
		BluetoothLeService svc = Robolectric.setupService(BluetoothLeService.class);
		ComponentName cn = new ComponentName(app(), BluetoothLeService.class);
		// Registers the binder for later bindService calls; the loop then hands it to connections
		// the app bound before this point, which would otherwise never receive it.
		shadowOf(app()).setComponentNameAndServiceForBindService(cn, svc.onBind(new Intent()));
		for (ServiceConnection c : shadowOf(app()).getBoundServiceConnections())
			c.onServiceConnected(cn, svc.onBind(new Intent()));
		// Proves CtrApp's connection stored the service it was handed.
		assertSame(svc, app().mBluetoothLeService);
		return svc;
	}

	@Test
	public void everyActivityOpens() throws Exception {
		// Login, the bound service and forgetInfo.mobile are set first because some screens read
		// them as they open, as Pwdforget reads forgetInfo.mobile in
		// securityAnswerLeadsToNewPassword.
		login(USER, PASSWORD);
		bindBle();
		app().forgetInfo.mobile = USER;
		// Flag 1 is PackageManager.GET_ACTIVITIES, so activities lists every activity the manifest
		// declares.
		for (ActivityInfo ai : app().getPackageManager().getPackageInfo(app().getPackageName(), 1).activities) {
			Activity a = open(Class.forName(ai.name).asSubclass(Activity.class));
			// The activity name is the assertion message, so a failure names the screen.
			assertNotNull(ai.name, a.getWindow().getDecorView());
		}
	}

	@Test
	public void illegalListRowOpensThatFine() {
		login(USER, PASSWORD);
		IllegalList list = open(IllegalList.class);
		ListView lv = (ListView) list.findViewById(R.id.listView);
		// The list fills only after the fine query is answered.
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0));
		shadowOf(lv).performItemClick(0);
		Intent next = next(list);
		assertEquals(IllegalRecord.class.getName(), next.getComponent().getClassName());
		IllegalRecord rec = open(IllegalRecord.class, next);
		// Reason and code are the fields of the first fine Backend holds for this user's device.
		assertEquals("闯红灯", text(rec, R.id.illegal_reason));
		assertEquals("1625", text(rec, R.id.illegal_code));
	}

	@Test
	public void bluetoothConnectsTheScannedDevice() {
		BluetoothLeService svc = bindBle();
		Bluetooth bt = open(Bluetooth.class);
		click(bt, R.id.bluetooth_btn01);
		Intent scan = next(bt);
		assertEquals(DeviceScanActivity.class.getName(), scan.getComponent().getClassName());
		assertFalse(svc.state.isbleconnecting());
		shadowOf(bt).receiveResult(scan, 1815, new Intent().putExtra("addr", "C8:FD:19:0A:01:02"));
		// Before the scan result the service is idle; afterwards it is connecting and holds a GATT
		// handle.
		assertTrue(svc.state.isbleconnecting());
		assertNotNull(svc.mBluetoothGatt);
	}

	@Test
	public void maincontrolBindsItsButtons() {
		bindBle();
		Maincontrol mc = open(Maincontrol.class);
		assertNotNull(mc.findViewById(R.id.title_image));
		click(mc, R.id.button_bleConnection);
		Intent scan = next(mc);
		assertEquals(DeviceScanActivity.class.getName(), scan.getComponent().getClassName());
	}

	@Test
	public void bleServicePostsItsNotification() {
		BluetoothLeService svc = Robolectric.setupService(BluetoothLeService.class);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Setting up the service alone posts notification 101, before anything binds; onDestroy
		// withdraws it.
		Notification n = shadowOf(nm).getNotification(101);
		assertNotNull(n);
		assertEquals("蓝牙服务运行中", shadowOf(n).getContentText());
		svc.onDestroy();
		assertNull(shadowOf(nm).getNotification(101));
	}

	@Test
	public void securityAnswerLeadsToNewPassword() {
		register("13700000007", "first7");
		// forgetInfo.mobile tells Pwdforget whose security question to fetch; the account just
		// registered is the one whose question and answer are used below.
		app().forgetInfo.mobile = "13700000007";
		Pwdforget pf = open(Pwdforget.class);
		assertTrue(waitFor(() -> "question".equals(text(pf, R.id.text_question))));
		type(pf, R.id.input_answer, "answer");
		click(pf, R.id.button_enter);
		// A right answer finishes Pwdforget and starts Forgetpwd2.
		assertTrue(waitFor(() -> pf.isFinishing()));
		Forgetpwd2 f2 = open(Forgetpwd2.class, next(pf));
		type(f2, R.id.input_password, "second7");
		type(f2, R.id.input_password1, "second7");
		click(f2, R.id.button_submit);
		assertTrue(waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null));
		// The new password must now log in, proving the server replaced the first one.
		assertTrue(login("13700000007", "second7").isFinishing());
	}

	@Test
	public void timedStartFallsOnItsOwnDayAndHour() {
		Calendar now = Calendar.getInstance();
		// Calendar counts Sunday as 1 up to Saturday as 7, and +5 mod 7 maps that onto the week
		// bits: Monday 2 → 0, Wednesday 4 → 2, Sunday 1 → 6.
		int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7; // bit 0 Monday ... bit 6 Sunday
		app().getSharedPreferences("alarm", 0).edit().putInt("alarmweek", 1 << today)
				.putInt("alarmhour", 23).putInt("alarmminute", 59).commit();
		// Seconds until 23:59 today in whole minutes: at 10:30 that is 13 × 3600 + 29 × 60 =
		// 48540.
		long want = (23 - now.get(Calendar.HOUR_OF_DAY)) * 3600 + (59 - now.get(Calendar.MINUTE)) * 60;
		assertEquals(want, new SendReceiver().findalarmtime(app()));
	}
}
