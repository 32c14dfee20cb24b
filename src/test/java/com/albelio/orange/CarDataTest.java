/*
 * Checks the screens that show car data from Backend after login: the last position, a chosen
 * day's trips and their road, traffic fines reached from More02, timed starts through TimeAct and
 * TimeAddAct, and the start frame SendReceiver sends. Some tests log in as other accounts to reach
 * other server data, for example an account with no fines. Traces and alarms are set up through
 * Backend and shared preferences before the screens open.
 */
package com.albelio.orange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.albelio.stub.Backend;
import com.albelio.stub.Gateway;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class CarDataTest extends AppTestBase {

	@Test
	public void lastPositionShowsDateAddressAndMap() {
		login(USER, PASSWORD);
		LocMap lm = open(LocMap.class);
		assertTrue(waitFor(() -> "北京市朝阳区建国路88号".equals(text(lm, R.id.last_addr))));
		// The date and address both come from Backend's last position for device 1001.
		assertEquals("2026-12-01 08:30:00", text(lm, R.id.last_date));
		WebView wv = (WebView) lm.findViewById(R.id.locwebView);
		assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith("Index/posmap?devid=1001"));
	}

	@Test
	public void tripsOfAPickedDayAndTheirRoad() {
		// Three days back at 9 o'clock. start is in seconds, and the trace runs 1800 s over 24000
		// m.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -3);
		day.set(Calendar.HOUR_OF_DAY, 9);
		long start = day.getTimeInMillis() / 1000;
		Backend.addTrace(DEVID, start, start + 1800, "起点", "终点", 24000);
		login(USER, PASSWORD);
		History h = open(History.class);
		click(h, R.id.main_remind2);
		Dialog d = ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		d.findViewById(R.id.date_okbtn).performClick();
		ListView lv = (ListView) h.findViewById(R.id.settinglist);
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));
		shadowOf(lv).performItemClick(0);
		RoadMap rm = open(RoadMap.class, next(h));
		// 24000 m shows as 24.00 km; covered in 1800 s, that is half an hour, giving 48.00 km/h.
		assertTrue(waitFor(() -> "24.00km".equals(text(rm, R.id.roaddis))));
		assertEquals("48.00km/h", text(rm, R.id.roadspeed));
		// The road map URL must carry the trace's start second.
		assertTrue(shadowOf((WebView) rm.findViewById(R.id.locwebView)).getLastLoadedUrl().contains("start=" + start));

		click(rm, R.id.time); // OK without moving the picker keeps the time it shows
		Dialog td = ShadowDialog.getLatestDialog();
		TimePicker tp = (TimePicker) td.findViewById(R.id.timePicker);
		String shown = String.format("%d:%02d", tp.getHour(), tp.getMinute());
		td.findViewById(R.id.time_okbtn).performClick();
		assertEquals(shown, text(rm, R.id.time));
	}

	@Test
	public void trafficFinesFromMore() {
		login(USER, PASSWORD);
		More02 more = open(More02.class);
		click(more, R.id.endorsement);
		IllegalQuery q = open(IllegalQuery.class, next(more));
		assertTrue(waitFor(() -> "京A12345".equals(text(q, R.id.query_carnumber))));
		assertEquals("LVSHCAMB1CE012345", text(q, R.id.query_codenumber));
		click(q, R.id.button_login);
		IllegalList list = open(IllegalList.class, next(q));
		ListView lv = (ListView) list.findViewById(R.id.listView);
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));
		assertTrue(toast().startsWith("查询时间 "));

		// This account has no fines, so IllegalList answers with a dialog instead of a list.
		login("two", "222222");
		open(IllegalList.class);
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("无违章记录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void timedStartIsSavedScheduledAndDeleted() {
		login("lender", "555555");
		TimeAct ta = open(TimeAct.class);
		click(ta, R.id.time_addbtn);
		Intent add = next(ta);
		TimeAddAct taa = open(TimeAddAct.class, add);
		click(taa, R.id.button_enter);
		assertEquals("请选择日期", toast());
		((ToggleButton) taa.findViewById(R.id.week1)).setChecked(true);
		TimePicker tp = (TimePicker) taa.findViewById(R.id.timePicker);
		tp.setHour(18);
		tp.setMinute(30);
		click(taa, R.id.button_enter);
		assertTrue(waitFor(taa::isFinishing));
		// week1 alone gives mask 1, from TimeAddAct's bit order.
		assertEquals(1, app().getSharedPreferences("alarm", 0).getInt("alarmweek", 0));
		assertEquals(18, app().getSharedPreferences("alarm", 0).getInt("alarmhour", 0));
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(am).getNextScheduledAlarm());

		// Returning a result to TimeAct makes it fetch the list again.
		shadowOf(ta).receiveResult(add, 0, null);
		ListView lv = (ListView) ta.findViewById(R.id.alarmlist);
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));
		assertEquals("每周一 ", text(ta, R.id.week));

		View row = lv.getChildAt(0); // a finger on the row, left of its 删除
		// A down and an up at the row's left edge count as a tap on the row, which starts
		// TimeAddAct for editing.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.getLeft() + 1, row.getTop() + row.getHeight() / 2f, 0));
		assertTrue(waitFor(() -> shadowOf(ta).peekNextStartedActivity() != null));
		TimeAddAct edit = open(TimeAddAct.class, next(ta));
		// The edit screen must restore hour 18 and week1 from the entry.
		assertEquals(18, ((TimePicker) edit.findViewById(R.id.timePicker)).getHour());
		assertTrue(((ToggleButton) edit.findViewById(R.id.week1)).isChecked());
		((TimePicker) edit.findViewById(R.id.timePicker)).setMinute(45);
		click(edit, R.id.button_enter);
		assertTrue(waitFor(edit::isFinishing));
		assertEquals(45, app().getSharedPreferences("alarm", 0).getInt("alarmminute", 0));

		lv.getChildAt(0).findViewById(R.id.btndel).performClick();
		assertTrue(toastIs("删除成功"));

		app().getSharedPreferences("alarmstr", 0).edit().putString("alarm", "1,8,30").commit();
		app().devAlarmA.clear(); // the list is the cache until the fetch answers
		ListView cached = (ListView) open(TimeAct.class).findViewById(R.id.alarmlist);
		// Deleting through the cached row must empty the list once the request answers.
		cached.getAdapter().getView(0, null, cached).findViewById(R.id.btndel).performClick();
		assertTrue(waitFor(() -> cached.getCount() == 0));
	}

	@Test
	public void sendReceiverSendsTheStartFrameAndReArms() {
		// The frame below must carry this stored device id, 1002.
		app().getSharedPreferences("login", 0).edit().putInt("devid", 1002).commit();
		// 127 sets all seven day bits, so the start is re-armed whatever today is.
		app().getSharedPreferences("alarm", 0).edit().putInt("alarmweek", 127).putInt("alarmhour", 23).putInt("alarmminute", 59).commit();
		int before = Gateway.frames(0x81).size();
		// onReceive is called directly with ACTION_SEND rather than waiting for the alarm to fire.
		new SendReceiver().onReceive(app(), new Intent(SendReceiver.ACTION_SEND));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1);
		assertNotNull(n);
		assertTrue(waitFor(() -> Gateway.frames(0x81).size() > before));
		byte[] f = Gateway.frames(0x81).get(Gateway.frames(0x81).size() - 1);
		// Byte 14 holds 0x31 here, where the remote lock in AppStartTest sends 0x02.
		assertEquals(0x31, f[14]);
		assertEquals(1002, ((f[8] & 0xFF) << 8) | (f[9] & 0xFF));
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(am).getNextScheduledAlarm());

		// A mask of 0 leaves no day, so onReceive must schedule no further alarm.
		app().getSharedPreferences("alarm", 0).edit().putInt("alarmweek", 0).commit();
		new SendReceiver().onReceive(app(), new Intent(SendReceiver.ACTION_SEND));
		assertNull(shadowOf(am).getNextScheduledAlarm());
	}
}
