/*
 * Checks the start-up gate and the remote lock. A fresh app is locked, and its main screen
 * forwards to Login until the experience button unlocks it. A remote lock is refused while the
 * device's service has expired, and it reaches Gateway as a frame of type 0x81 once Backend moves
 * the service end a day ahead.
 */
package com.albelio.orange;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Handler;

import com.albelio.stub.Backend;
import com.albelio.stub.Gateway;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

public class AppStartTest extends AppTestBase {

	@Test
	public void startsLockedThenExperienceShowsMainScreen() {
		assertTrue(app().isLocked);
		ActivityController<CtrActivity> main = Robolectric.buildActivity(CtrActivity.class).setup();
		Intent next = next(main.get());
		assertEquals(Login.class.getName(), next.getComponent().getClassName());

		Login login = open(Login.class, next);
		click(login, R.id.experience_btn);
		assertFalse(app().isLocked);
		assertTrue(login.isFinishing());

		// Resuming after the unlock must start no other screen and must show the car state.
		main.pause().resume();
		assertNull(next(main.get()));
		assertEquals("已锁车", text(main.get(), R.id.main_lockstate));
		assertEquals("未启动", text(main.get(), R.id.main_acc));
	}

	@Test
	public void remoteLockIsRefusedUntilServicePaidThenReachesGateway() throws Exception {
		Gateway.car(DEVID).locked = false;
		login(USER, PASSWORD);
		assertEquals(DEVID, app().userid);
		CtrActivity main = open(CtrActivity.class);
		assertTrue(waitFor(() -> "未锁车".equals(text(main, R.id.main_lockstate))));
		int before = Gateway.frames(0x81).size();
		click(main, R.id.main_lock);
		assertEquals("服务已到期", toast());
		// Waits for a frame that should never come. waitFor gives up after about 10 s, and the
		// assertion confirms that nothing was sent.
		waitFor(() -> Gateway.frames(0x81).size() > before);
		assertEquals(before, Gateway.frames(0x81).size());

		// The service end is set one day ahead, in seconds. The finally block resets it to 0 so
		// later tests start from the same server state.
		Backend.setServiceEnd(DEVID, System.currentTimeMillis() / 1000 + 86400);
		try {
			login(USER, PASSWORD);
			click(main, R.id.main_lock);
			assertTrue(waitFor(() -> Gateway.frames(0x81).size() > before));
			byte[] f = Gateway.frames(0x81).get(Gateway.frames(0x81).size() - 1);
			assertEquals(0x02, f[14]);
			// The device id sits in bytes 8 and 9, big-endian.
			assertEquals(DEVID, ((f[8] & 0xFF) << 8) | (f[9] & 0xFF));
			assertTrue(Gateway.car(DEVID).locked);
			assertTrue(waitFor(() -> "已锁车".equals(text(main, R.id.main_lockstate))));

			// Reads the private mHandler by reflection to get the thread its looper runs on.
			Field handler = CtrApp.class.getDeclaredField("mHandler");
			handler.setAccessible(true);
			Thread sender = ((Handler) handler.get(app())).getLooper().getThread();
			open(CtrActivity.class); // connects anew: the old sending thread ends
			assertTrue(waitFor(() -> !sender.isAlive()));
		} finally {
			Backend.setServiceEnd(DEVID, 0);
		}
	}
}
