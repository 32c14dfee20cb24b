/*
 * Covers the smaller screens and AoderCtr: About's update and user dialogs and its links to help
 * and Feedback, sending a suggestion, the call button's permission step, More02's entries, the
 * Secret captcha and OperAct, and AoderCtr's commands and callbacks through Gateway. Dialog checks
 * read the latest AlertDialog Robolectric recorded, so each check must follow the click that opens
 * its dialog.
 */
package com.albelio.orange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.albelio.stub.Backend;
import com.albelio.stub.Gateway;
import com.rendavio.web.AoderCtr;
import com.rendavio.web.IAodCom;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OtherTest extends AppTestBase {

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static boolean dialogTitled(String title) {
		// String.valueOf copes with a CharSequence title and with none, which becomes "null" and
		// never matches.
		return dialog() != null && title.equals(String.valueOf(shadowOf(dialog()).getTitle()));
	}

	@Test
	public void aboutOffersTheUpdateAndShowsTheUser() {
		login(USER, PASSWORD);
		About about = open(About.class);
		// The update data comes from the server after About opens, so the click is repeated inside
		// the wait until the update dialog shows.
		assertTrue(waitFor(() -> {
			click(about, R.id.inspect);
			return dialogTitled("请升级APP至版本1.0.1");
		}));
		assertEquals("修复了已知问题", shadowOf(dialog()).getMessage().toString());
		click(about, R.id.user);
		assertTrue(waitFor(() -> dialogTitled("用户信息")));
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("V1.0.3"));
		click(about, R.id.help);
		assertEquals(HelpAct.class.getName(), next(about).getComponent().getClassName());
	}

	@Test
	public void feedbackIsSentOnlyWithText() {
		login(USER, PASSWORD);
		About about = open(About.class);
		click(about, R.id.feedback);
		Feedback fb = open(Feedback.class, next(about));
		int before = Backend.suggestions.size();
		// This first enter has no text; since exactly one suggestion is added over both enters, it
		// sent nothing.
		click(fb, R.id.button_enter);
		type(fb, R.id.suggestedit, "希望增加空调控制");
		click(fb, R.id.button_enter);
		assertTrue(toastIs("建议提交成功"));
		assertEquals(before + 1, Backend.suggestions.size());
		assertEquals("希望增加空调控制", Backend.suggestions.get(before));
	}

	@Test
	public void callAsksForThePermissionThenDials() {
		Call call = open(Call.class);
		click(call, R.id.callbtn);
		// Without the permission the first click only asks for CALL_PHONE and dials nothing.
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(call).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
		// Once granted, the same button starts an ACTION_CALL intent to the service number.
		click(call, R.id.callbtn);
		Intent dial = next(call);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4001234567", dial.getDataString());
	}

	@Test
	public void moreOpensBluetoothAndSaysTheRestIsComing() {
		More02 more = open(More02.class);
		click(more, R.id.air);
		// Air control is not offered; it only shows a coming-soon dialog.
		assertTrue(dialogTitled("敬请期待"));
		click(more, R.id.bluetooth);
		assertEquals(Bluetooth.class.getName(), next(more).getComponent().getClassName());
	}

	@Test
	public void secretShowsAFreshCaptcha() {
		Secret secret = open(Secret.class);
		// The current code is read from the shared Verify instance; opening a second Secret makes
		// a new one, again 4 characters, though the test does not compare the two.
		String first = Verify.getInstance().getCode();
		assertEquals(4, first.length());
		ImageView iv = (ImageView) secret.findViewById(R.id.verifycode);
		assertNotNull(((BitmapDrawable) iv.getDrawable()).getBitmap());
		open(Secret.class);
		assertEquals(4, Verify.getInstance().getCode().length());
		// The back button finishes Secret; OperAct is only checked to lay out its operation view.
		click(secret, R.id.time_backbtn);
		assertTrue(secret.isFinishing());
		assertNotNull(open(OperAct.class).findViewById(R.id.operation));
	}

	@Test
	public void aoderCtrTalksToTheGateway() {
		// Callbacks may arrive off the test thread, so the list is synchronized; each entry names
		// the callback that fired and, for status and phone, its value.
		List<String> got = Collections.synchronizedList(new ArrayList<>());
		IAodCom cb = new IAodCom() {
			public void OnAlarm(String data) { got.add("alarm"); }
			public void Update(String url) { got.add("update"); }
			public void OnUpdate(String data) { got.add("onupdate"); }
			public void OnCarStatus(int status) { got.add("status " + status); }
			public void OnSendHeartbeat() { got.add("heartbeat"); }
			public void OnQueryMobileNumber(String data) { got.add("phone " + data); }
			public void OnQueryFirewarever(String data) { got.add("firmware"); }
			public void OnSetMobileNumber() { got.add("phone set"); }
			public void OnSetSetPassword() { got.add("password set"); }
		};
		assertEquals(-1, new AoderCtr().connectserv("tbox.server.example", 1, cb)); // nothing listens there
		AoderCtr ctr = new AoderCtr();
		ctr.userid = 4242; // a car no other test drives
		// 0 is connectserv's success value, against -1 above; an empty host and port 0 still reach
		// Gateway, as the calls below show.
		assertEquals(0, ctr.connectserv("", 0, cb));
		ctr.SendHeartbeat();
		assertTrue(waitFor(() -> got.contains("heartbeat")));
		ctr.carRemoteCtrl(1);
		// Remote control 1 is answered with car status 0, and Gateway's car 4242 ends up unlocked.
		assertTrue(waitFor(() -> got.contains("status 0")));
		assertFalse(Gateway.car(4242).locked);
		ctr.SetMobileNumber("8613800138000");
		assertTrue(waitFor(() -> got.contains("phone set")));
		ctr.QueryMobileNumber();
		// The query returns the number set just before, so Gateway kept it.
		assertTrue(waitFor(() -> got.contains("phone 8613800138000")));
		ctr.SetPassword("123456");
		assertTrue(waitFor(() -> got.contains("password set")));
		// Gateway keeps frames across tests, so the count taken before SendUpdate is the index of
		// the new frame.
		int updates = Gateway.frames(0x82).size();
		ctr.SendUpdate("192.0.2.1,21,user,pass,/tbox/,0_5.bin");
		assertTrue(waitFor(() -> Gateway.frames(0x82).size() > updates));
		byte[] f = Gateway.frames(0x82).get(updates);
		// The text lies after a 15-byte head and before one trailing byte: in a 60-byte frame it
		// is bytes 15 to 58.
		assertEquals("UPDATE 192.0.2.1,21,user,pass,/tbox/,0_5.bin", new String(f, 15, f.length - 16));
	}
}
