/*
 * Drives the car list screen CarMan and the screens it opens (Edit, Brandsel, Band, the capture
 * screen, Borrow01 and Borrow02) against Backend and Gateway, checking both the toasts the user
 * sees and the car list kept in app().clientcar. The static helpers build on each other: carMan
 * waits until the rows are laid out, tap and menu then read a row's width to pick its left or
 * right half, and addCar runs the full add flow through Edit and Brandsel. Results between screens
 * built separately are handed back by hand with receiveResult.
 */
package com.albelio.orange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.albelio.stub.Backend;
import com.albelio.stub.Gateway;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.shadows.ShadowAlertDialog;

public class CarTest extends AppTestBase {

	/** CarMan, once its delayed list refresh has run. */
	static CarMan carMan(int rows) {
		CarMan cm = open(CarMan.class);
		LinearLayout root = (LinearLayout) cm.findViewById(R.id.carrootly);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100)); // its rows take touches after 2 s
		// A right-half tap reads the last row's width, so the wait also needs that row laid out,
		// not just the row count; with zero rows nothing will be tapped and the width check is
		// skipped.
		waitFor(() -> root.getChildCount() == rows && (rows == 0 || row(cm, rows - 1).getWidth() > 0));
		return cm;
	}

	static View row(CarMan cm, int i) {
		return ((LinearLayout) cm.findViewById(R.id.carrootly)).getChildAt(i).findViewById(R.id.carinfoly);
	}

	/** A tap on the left (choose) or right (menu) half of a car's row. */
	static void tap(CarMan cm, int i, boolean right) {
		View r = row(cm, i);
		// performClick sends no touch event, so the test writes touchX itself: 1 for the left
		// half, width − 1 for the right, e.g. 719 on a 720-pixel row.
		cm.touchX = right ? r.getWidth() - 1 : 1; // where the row's touch listener saw the finger
		r.performClick();
	}

	static void menu(CarMan cm, int i, int item) {
		// The right-half tap opens the row's menu; its items sit in the row's parent view, not
		// inside carinfoly, hence the lookup through getParent below.
		tap(cm, i, true);
		((View) row(cm, i).getParent()).findViewById(item).performClick();
	}

	/** Adds a car through CarMan's add button and Edit, choosing brand 3 in Brandsel. */
	static void addCar(String carno) {
		// The count before adding tells carMan how many rows to wait for and lets the last step
		// check that exactly one car was added.
		int before = app().clientcar.size();
		CarMan cm = carMan(before);
		click(cm, R.id.add_car);
		Edit edit = open(Edit.class, next(cm));
		// Enter with no plate and no brand is refused with a toast before anything is sent.
		click(edit, R.id.button_enter);
		assertEquals("车牌号或品牌不能为空", toast());
		type(edit, R.id.carnoinput, carno);
		click(edit, R.id.brandselect);
		Intent pick = next(edit);
		Brandsel bs = open(Brandsel.class, pick);
		GridView grid = (GridView) bs.findViewById(R.id.brandgrid);
		assertEquals(108, grid.getAdapter().getCount());
		// Grid position 2 is stored as brand 3, which addAndEditACar reads back at its end.
		shadowOf(grid).performItemClick(2);
		// Brandsel was built on its own, so its result reaches Edit by hand; only the result code
		// goes back, with no data intent.
		shadowOf(edit).receiveResult(pick, shadowOf(bs).getResultCode(), null);
		assertEquals("雪佛兰", text(edit, R.id.brandicon));
		click(edit, R.id.button_enter);
		assertTrue(toastIs("新增成功"));
		// The list grows only after the server's reply, hence the wait.
		assertTrue(waitFor(() -> app().clientcar.size() == before + 1));
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void choosingAnotherCarMakesItCurrent() {
		login("two", "222222");
		// For this account userid starts at 1003; choosing the second car switches it to 1004 and
		// saves that as devid in the login preferences, so userid holds the chosen car's device
		// id.
		assertEquals(1003, app().userid);
		CarMan cm = carMan(2);
		tap(cm, 1, false);
		assertTrue(toastIs("选中成功"));
		assertEquals(1004, app().userid);
		assertEquals(1004, app().getSharedPreferences("login", 0).getInt("devid", 0));
	}

	@Test
	public void addAndEditACar() {
		register("13700000011", "pass11");
		login("13700000011", "pass11");
		addCar("沪A00011");
		assertEquals("沪A00011", app().clientcar.get(0).carno);

		CarMan cm = carMan(1);
		// This new car has no device yet, so choosing it is refused with a toast instead of being
		// made current.
		tap(cm, 0, false);
		assertEquals("请先激活当前设备", toast());
		menu(cm, 0, R.id.cartiemedit);
		Edit edit = open(Edit.class, next(cm));
		type(edit, R.id.carnoinput, "沪A00012");
		click(edit, R.id.brandselect); // backs out of Brandsel without a choice: the brand stays
		shadowOf(edit).receiveResult(next(edit), Activity.RESULT_CANCELED, null);
		click(edit, R.id.button_enter);
		assertFalse(edit.isFinishing()); // it waits for the server's answer
		assertTrue(toastIs("修改成功"));
		assertTrue(edit.isFinishing());
		assertTrue(waitFor(() -> "沪A00012".equals(app().clientcar.get(0).carno)));
		// The cancelled Brandsel leaves the brand chosen in addCar, grid position 2, stored as 3.
		assertEquals(3, app().clientcar.get(0).brand);
	}

	@Test
	public void deleteACarWithAndWithoutDevice() {
		login("lender", "555555");
		// lender starts with one car; the new one, added without a device, is listed after it as
		// row 1.
		addCar("津A00001");
		CarMan cm = carMan(2);
		menu(cm, 1, R.id.cartiemdel);
		// A car without a device goes on the confirm alone; Backend's clientcardel asks for an SMS
		// code only when the car has a device.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> app().clientcar.size() == 1));

		cm = carMan(1);
		menu(cm, 0, R.id.cartiemdel);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(toastIs("验证码已发送,请输入"));
		// Row 0 has a device, so the confirm first has Backend send a code and a second dialog
		// takes it; the test reads that code back from Backend for the account's mobile.
		AlertDialog code = dialog();
		((EditText) shadowOf(code).getView()).setText(Backend.lastCode("13500135000"));
		code.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> app().clientcar.isEmpty()));
	}

	@Test
	public void activateACarsDevice() {
		register("13700000012", "pass12");
		login("13700000012", "pass12");
		addCar("沪A00013");
		CarMan cm = carMan(1);
		menu(cm, 0, R.id.cartiemjh);
		Band band = open(Band.class, next(cm));
		click(band, R.id.button_enter);
		// The ccid field is checked on the screen before anything is sent.
		assertEquals("设备ccid未输入", toast());
		// Backend's clientband accepts device 1006 only if this ccid matches its record and no one
		// has bound it yet; on success the app's userid becomes the device id.
		type(band, R.id.input_devid, "1006");
		type(band, R.id.input_devmobile, "89860012345678900006");
		click(band, R.id.button_enter);
		assertTrue(toastIs("绑定成功"));
		assertEquals(1006, app().userid);
		// The frame reaches Gateway some time after the toast, so the test polls for it.
		assertTrue(waitFor(() -> !Gateway.frames(0x95).isEmpty()));
	}

	@Test
	public void scanCcidFromQrCode() throws Exception {
		login(USER, PASSWORD);
		Band band = open(Band.class);
		click(band, R.id.qscanbtn);
		Intent scan = next(band);
		MipcaActivityCapture cap = open(MipcaActivityCapture.class, scan);
		// No camera is opened until CAMERA is granted; the screen's first act is to request it.
		assertNull(cap.camera);
		assertEquals(Manifest.permission.CAMERA, shadowOf(cap).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		// Granting in the shadow does not call the screen back, so the test invokes
		// onRequestPermissionsResult itself, with request code 1.
		cap.onRequestPermissionsResult(1, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_GRANTED });
		Camera.Size size = cap.camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode("89860012345678901234", BarcodeFormat.QR_CODE, size.width, size.height);
		// A preview frame in Android's default NV21 layout holds width × height luma bytes plus
		// half as many for chroma, e.g. 640 × 480 gives 307200 + 153600 = 460800; only the luma
		// plane is filled, dark modules 0 and light ones 255.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
		// Kept in a local because a successful decode finishes the screen and sets cap.camera to
		// null.
		Camera camera = cap.camera;
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(cap.isFinishing());
		assertNull(cap.camera);
		// The decoded ccid comes back in the result intent, delivered to Band by hand.
		shadowOf(band).receiveResult(scan, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
		assertEquals("89860012345678901234", text(band, R.id.input_devmobile));
	}

	@Test
	public void lendACarToAnotherAccount() {
		register("13700000013", "pass13");
		login(USER, PASSWORD);
		CarMan cm = carMan(1);
		// USER's car has a device, which Backend's lendcartoclient needs before it will store a
		// lend.
		menu(cm, 0, R.id.cartiembow);
		Borrow01 b1 = open(Borrow01.class, next(cm));
		click(b1, R.id.add_car);
		Borrow02 b2 = open(Borrow02.class, next(b1));
		click(b2, R.id.button_login);
		assertEquals("手机号码为空", toast());
		type(b2, R.id.input_name, "小王");
		type(b2, R.id.input_mobile, "13700000013");
		click(b2, R.id.button_login);
		assertTrue(toastIs("新增借车信息成功"));

		login("13700000013", "pass13");
		// The borrower sees the lent car with type 1, the value Backend gives cars reached through
		// a lend.
		assertTrue(waitFor(() -> app().clientcar.size() == 1 && app().clientcar.get(0).type == 1));
		CarMan borrowed = carMan(1);
		menu(borrowed, 0, R.id.cartiemedit);
		// Editing a borrowed car is refused with a dialog instead of opening Edit.
		assertEquals("当前为借用车辆，不能操作", shadowOf(dialog()).getMessage().toString());

		login(USER, PASSWORD);
		// Borrow01 is opened here without CarMan's menu, so the car whose lends it lists is chosen
		// by setting careditindex to row 0 by hand.
		app().careditindex = 0;
		Borrow01 list = open(Borrow01.class);
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.carrootly);
		assertTrue(waitFor(() -> rows.getChildCount() == 1));
		assertEquals("小王", ((TextView) rows.getChildAt(0).findViewById(R.id.borrow_name)).getText().toString());
		ToggleButton sw = (ToggleButton) rows.getChildAt(0).findViewById(R.id.passwordsw);
		// The switch is on for a current lend; turning it off deletes that lend on the server.
		assertTrue(sw.isChecked());
		sw.performClick();
		assertTrue(toastIs("删除借用信息成功"));
	}
}
