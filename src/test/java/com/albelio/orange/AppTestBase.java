package com.albelio.orange;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.albelio.stub.Backend;
import com.albelio.stub.Gateway;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the stand-ins in-process and drives the app's screens under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * The account the backend knows as the default user. DEVID is the device it is bound to.
	 */
	static final String USER = "13800138000", PASSWORD = "123456";
	static final int DEVID = 1001;

	@BeforeClass
	public static void servers() throws Exception {
		// Both servers run once per test class. Backend listens on 8080, the port in the app's
		// request URLs.
		Backend.start(8080);
		Gateway.start(8282);
	}

	static CtrApp app() {
		return (CtrApp) RuntimeEnvironment.getApplication();
	}

	/** Lets the main looper run (Volley answers, delayed posts) until cond holds, for at most 10 s. */
	static boolean waitFor(BooleanSupplier cond) {
		// Each round advances the main looper by 100 ms and then sleeps 100 ms of real time, so
		// network threads can answer. After 100 rounds, about 10 s, it gives up.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The condition is checked only after an idle, so even a condition that already holds
			// costs one round.
			if (cond.getAsBoolean()) return true;
			try { Thread.sleep(100); } catch (InterruptedException e) { return false; }
		}
		return false;
	}

	static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static boolean toastIs(String s) {
		return waitFor(() -> s.equals(toast()));
	}

	static Intent next(Activity a) {
		// This takes the started intent off the queue, so a second call returns the next one, or
		// null.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Registers a new account through Reg and Reg2, as a new user does; its answer is "answer". */
	static void register(String mobile, String password) {
		Reg reg = open(Reg.class);
		type(reg, R.id.input_mobile, mobile);
		click(reg, R.id.button_verify);
		// The code exists only once the backend has answered the request.
		waitFor(() -> Backend.lastCode(mobile) != null);
		type(reg, R.id.input_verify, Backend.lastCode(mobile));
		click(reg, R.id.button_login);
		Reg2 reg2 = open(Reg2.class, next(reg));
		type(reg2, R.id.input_password, password);
		type(reg2, R.id.input_passwordagain, password);
		type(reg2, R.id.input_question, "question");
		type(reg2, R.id.input_answer, "answer");
		click(reg2, R.id.button_login);
		waitFor(() -> "注册成功".equals(toast()));
	}

	/** Logs in through the Login screen over the launcher, as the program does, and waits for the car list. */
	static Login login(String user, String password) {
		// A locked main screen starts Login, and the login screen is built from that intent.
		Login login = open(Login.class, next(open(CtrActivity.class)));
		type(login, R.id.account_ed, user);
		type(login, R.id.password_ed, password);
		click(login, R.id.button_login);
		waitFor(() -> login.isFinishing());
		// Only a login that set a userid is followed by waiting for the car list.
		if (app().userid > 0) waitFor(() -> app().clientcar.size() > 0);
		return login;
	}
}
