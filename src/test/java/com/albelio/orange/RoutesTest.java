/*
 * Calls, from test code, request methods of Reg, Forget, Reg2, Forgetpwd1, Forgetpwd2_1 and
 * IllegalRecord, and checks each result as its caller acts on it: a client id and the Reg2 screen,
 * the report and unbound-mail toasts, a fresh SMS code held by Backend, the next screen, the
 * failed-code toast and the fine's fields.
 */
package com.albelio.orange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.albelio.stub.Backend;

import org.junit.Test;

import java.time.Duration;

/** Backend routes whose callers no screen reaches still answer as those callers read them. */
public class RoutesTest extends AppTestBase {

	@Test
	public void registrationAndRecoveryCallsWithoutAScreen() {
		Reg reg = open(Reg.class);
		// Without a password Backend's clientreg only records the mobile and returns its clientid.
		reg.doPost("", "13700000021");
		assertTrue(waitFor(() -> app().clientid > 0));
		assertEquals(Reg2.class.getName(), next(reg).getComponent().getClassName());

		Forget forget = open(Forget.class);
		forget.doPost(USER);
		assertTrue(toastIs("请求已上报"));
		forget.doPostusername("nobody@mail.example");
		assertTrue(toastIs("邮箱地址未绑定"));

		Reg2 reg2 = open(Reg2.class);
		// String.valueOf turns a missing code into "null", so the comparison still works when no
		// code was sent before.
		String before = String.valueOf(Backend.lastCode(USER));
		reg2.getverify(USER);
		assertTrue(waitFor(() -> !before.equals(Backend.lastCode(USER))));
		app().forgetmobile = USER;
		Forgetpwd1 f1 = open(Forgetpwd1.class);
		String sent = Backend.lastCode(USER);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121)); // the countdown ends: ask again
		// With the countdown over, the verify button asks again and Backend issues a new code.
		click(f1, R.id.button_verify);
		assertTrue(waitFor(() -> !sent.equals(Backend.lastCode(USER))));
		f1.doPost(Backend.lastCode(USER));
		assertTrue(waitFor(() -> next(f1) != null));

		// An empty mobile makes Backend refuse the code request.
		open(Forgetpwd2_1.class).getverify("");
		assertTrue(toastIs("获得验证码失败"));
	}

	@Test
	public void fineRecordAsksTheServerItself() {
		login(USER, PASSWORD);
		IllegalRecord rec = open(IllegalRecord.class);
		// Opened without an intent, the record is filled only by its own doPost.
		rec.doPost();
		assertTrue(waitFor(() -> "1625".equals(text(rec, R.id.illegal_code))));
		assertEquals("长安街与西单路口", text(rec, R.id.illegal_add));
	}
}
