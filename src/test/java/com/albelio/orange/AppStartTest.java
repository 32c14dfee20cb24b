package com.albelio.orange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startsLockedThenExperienceShowsMainScreen() {
		CtrApp app = (CtrApp) RuntimeEnvironment.getApplication();
		assertTrue(app.isLocked);
		ActivityController<CtrActivity> main = Robolectric.buildActivity(CtrActivity.class).setup();
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());

		Login login = Robolectric.buildActivity(Login.class, next).setup().get();
		login.findViewById(R.id.experience_btn).performClick();
		assertFalse(app.isLocked);
		assertTrue(login.isFinishing());

		main.pause().resume();
		assertNull(shadowOf(main.get()).getNextStartedActivity());
		assertEquals("已锁车", ((TextView) main.get().findViewById(R.id.main_lockstate)).getText().toString());
		assertEquals("未启动", ((TextView) main.get().findViewById(R.id.main_acc)).getText().toString());
	}
}
