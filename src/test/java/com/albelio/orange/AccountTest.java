/*
 * Drives the account screens end to end through the real activities: login and its attempt limit,
 * registration, recovery by SMS code and by security question, password changes, the app lock and
 * admin device binding. Results are checked against toasts, dialogs, shared preferences and the
 * Backend and Gateway servers. Each test that registers uses its own mobile number, so accounts
 * made by one test don't clash with another's. The dialog helpers read the latest AlertDialog
 * Robolectric recorded.
 */
package com.albelio.orange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.albelio.stub.Backend;
import com.albelio.stub.Gateway;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	/**
	 * Returns null until some dialog has been shown, so it can be polled inside waitFor without
	 * throwing.
	 */
	static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	static String dialogTitle() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getTitle().toString();
	}

	@Test
	public void loginStoresTheAccountAndLoadsTheCars() {
		// The count is taken first so the wait below passes only on a frame sent after this login,
		// not an earlier one.
		int before = Gateway.frames(0x11).size();
		assertTrue(login(USER, PASSWORD).isFinishing());
		assertEquals("13800138000", app().getSharedPreferences("login", 0).getString("username", ""));
		assertEquals(1001, app().getSharedPreferences("login", 0).getInt("devid", 0));
		assertTrue(waitFor(() -> Gateway.frames(0x11).size() > before));
		byte[] f = Gateway.frames(0x11).get(Gateway.frames(0x11).size() - 1);
		// Bytes 8 and 9 hold the device id big-endian: 1001 is 0x03E9, so f[8] is 0x03 and f[9] is
		// 0xE9.
		assertEquals(1001, (f[8] & 0xFF) << 8 | (f[9] & 0xFF));
		assertEquals("京A12345", app().getSharedPreferences("carinfo", 0).getString("carno", ""));
		assertEquals("京A12345", app().clientcar.get(0).carno);
		assertEquals(USER, app().clientmobile);
	}

	@Test
	public void loginMistakesThenLimitClearedByCode() {
		Login login = open(Login.class);
		click(login, R.id.button_login);
		// The empty-account check runs before any request, so the toast is read at once without
		// waiting.
		assertEquals("请输入账号", toast());
		register("13700000001", "pass01");
		type(login, R.id.account_ed, "13700000001");
		type(login, R.id.password_ed, "wrong");
		click(login, R.id.button_login);
		assertTrue(toastIs("用户或密码错误"));
		// Four more wrong attempts follow the first. Each waits for either a new toast or the
		// limit dialog, so the loop works whichever attempt trips the limit.
		for (int i = 0; i < 4; i++) {
			// The toast count is compared because the same error text repeats, and matching the
			// text alone couldn't tell a new toast from the old one.
			int shown = ShadowToast.shownToastCount();
			click(login, R.id.button_login);
			waitFor(() -> ShadowToast.shownToastCount() > shown || "登陆受限".equals(dialogTitle()));
		}
		assertEquals("登陆受限", dialogTitle());

		Clear clear = open(Clear.class);
		type(clear, R.id.input_mobile, "13700000001");
		type(clear, R.id.input_username, "13700000001");
		click(clear, R.id.button_verify);
		assertTrue(toastIs("请求已上报"));
		// Backend.lastCode returns the code Backend issued for that number, so the test types it
		// as the user would.
		type(clear, R.id.input_verify, Backend.lastCode("13700000001"));
		click(clear, R.id.button_post);
		assertTrue(waitFor(() -> "清除登陆限制成功".equals(dialogMessage())));
		assertTrue(login("13700000001", "pass01").isFinishing());
	}

	@Test
	public void registerChecksPasswordsThenCreatesTheAccount() {
		Reg reg = open(Reg.class);
		click(reg, R.id.button_login);
		assertEquals("关键字段不能为空", toast());
		type(reg, R.id.input_mobile, "13700000002");
		click(reg, R.id.button_verify);
		// The code is issued asynchronously, so the test waits until Backend holds one before
		// typing it.
		assertTrue(waitFor(() -> Backend.lastCode("13700000002") != null));
		type(reg, R.id.input_verify, Backend.lastCode("13700000002"));
		click(reg, R.id.button_login);
		// next(reg) is the intent Reg started; opening Reg2 with it passes on whatever extras Reg
		// put there.
		Reg2 reg2 = open(Reg2.class, next(reg));
		type(reg2, R.id.input_password, "pass02");
		type(reg2, R.id.input_passwordagain, "pass03");
		click(reg2, R.id.button_login);
		assertEquals("两次输入密码不同", toast());
		type(reg2, R.id.input_passwordagain, "pass02");
		type(reg2, R.id.input_question, "q");
		type(reg2, R.id.input_answer, "a");
		click(reg2, R.id.button_login);
		assertTrue(toastIs("注册成功"));
		assertTrue(login("13700000002", "pass02").isFinishing());
	}

	@Test
	public void forgotPasswordBySms() {
		register("13700000003", "pass03");
		Login login = open(Login.class);
		click(login, R.id.forget_btn);
		Forgetpwd fp = open(Forgetpwd.class, next(login));
		click(fp, R.id.button_enter);
		assertEquals("手机号码或验证码未输入", toast());
		type(fp, R.id.input_mobile, "13700000003");
		// The code from registration is noted so the wait below ends only once a fresh one has
		// been issued.
		String regCode = Backend.lastCode("13700000003");
		click(fp, R.id.button_verify);
		assertTrue(waitFor(() -> !regCode.equals(Backend.lastCode("13700000003"))));
		type(fp, R.id.input_verifycode, Backend.lastCode("13700000003"));
		click(fp, R.id.button_enter);
		assertTrue(waitFor(fp::isFinishing));
		Forgetpwd2 f2 = open(Forgetpwd2.class, next(fp));
		type(f2, R.id.input_password, "new003");
		type(f2, R.id.input_password1, "new003");
		click(f2, R.id.button_submit);
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertTrue(login("13700000003", "new003").isFinishing());
	}

	@Test
	public void securityQuestionFlowStartsAtForget() {
		register("13700000004", "pass04");
		Forget f = open(Forget.class);
		click(f, R.id.forgetmobilely);
		type(f, R.id.input_mobile, "13700000004");
		click(f, R.id.button_enter);
		Pwdprotect pp = open(Pwdprotect.class, next(f));
		// "question" is the question register stores, and "answer" is its stored answer.
		assertTrue(waitFor(() -> "question".equals(text(pp, R.id.passwordquestion))));
		type(pp, R.id.input_pwdanswer, "answer");
		click(pp, R.id.button_next);
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
	}

	@Test
	public void changePasswordChecksThenReturnsToLogin() {
		register("13700000005", "pass05");
		login("13700000005", "pass05");
		Safe safe = open(Safe.class);
		click(safe, R.id.safe_enable);
		Changepwd cp = open(Changepwd.class, next(safe));
		type(cp, R.id.oldpassword, "pass05");
		type(cp, R.id.password, "new005");
		type(cp, R.id.passwordn, "other5");
		click(cp, R.id.button_enter);
		assertEquals("两次密码不一致", toast());
		type(cp, R.id.passwordn, "new005");
		click(cp, R.id.button_enter);
		assertTrue(waitFor(() -> "修改用户密码成功".equals(dialogMessage())));
		assertTrue(login("13700000005", "new005").isFinishing());
	}

	/**
	 * Clicks row 1 of the settings list, types into the dialog's EditText and presses OK. It then
	 * idles the main looper so the work the click posted runs before the caller asserts.
	 */
	static void changeInDialog(ListView lv, String input) {
		shadowOf(lv).performItemClick(1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(input);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void passwordScreenKeepsItsSwitchAndChangesThePassword() {
		register("13700000006", "pass06");
		login("13700000006", "pass06");
		Password pw = open(Password.class);
		ListView lv = (ListView) pw.findViewById(R.id.settinglist);
		((CompoundButton) lv.getChildAt(0).findViewById(R.id.CustomSwitchCompat)).setChecked(true);
		assertEquals(1, app().getSharedPreferences("password", 0).getInt("password", 0));
		changeInDialog(lv, "1234");
		// A four-character input is refused with a toast before any request is sent.
		assertEquals("密码必须大于4位", toast());
		changeInDialog(lv, "new006");
		assertTrue(toastIs("修改用户密码成功"));
		assertTrue(login("13700000006", "new006").isFinishing());
	}

	@Test
	public void appLockOnScreenOffReopensLogin() {
		login(USER, PASSWORD);
		Safe safe = open(Safe.class);
		((ToggleButton) safe.findViewById(R.id.passwordsw)).setChecked(true);
		assertEquals(1, app().getSharedPreferences("login", 0).getInt("lockflg", 0));
		ActivityController<CtrActivity> main = Robolectric.buildActivity(CtrActivity.class).setup();
		// Before the lock, the main screen starts nothing.
		assertNull(next(main.get()));
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		waitFor(() -> app().isLocked);
		// Pausing and resuming makes the main screen check isLocked again, which now starts Login.
		main.pause().resume();
		assertEquals(Login.class.getName(), next(main.get()).getComponent().getClassName());
	}

	@Test
	public void clearLoginLockWhileLoggedIn() {
		login(USER, PASSWORD);
		Safe safe = open(Safe.class);
		click(safe, R.id.clearloginlock);
		assertTrue(waitFor(() -> "清除登陆限制成功".equals(dialogMessage())));
	}

	@Test
	public void adminBindsADeviceByCcid() {
		Login login = login("admin", "admin888");
		BandAdmin ba = open(BandAdmin.class, next(login));
		// The admin login leads to BandAdmin; binding this CCID must set userid and the stored
		// devid to 1002.
		type(ba, R.id.input_devmobile, "89860012345678905678");
		click(ba, R.id.button_enter);
		assertTrue(waitFor(() -> app().userid == 1002));
		assertEquals(1002, app().getSharedPreferences("login", 0).getInt("devid", 0));
	}
}
