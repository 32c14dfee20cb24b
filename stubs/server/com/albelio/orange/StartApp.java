// The start command's host (README, "Start"): starts the backend and gateway stand-ins, then the app under
// Robolectric, its host here: CtrApp and the launcher CtrActivity, which opens Login while the app is
// locked. It prints what that first screen shows.
package com.albelio.orange;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.albelio.stub.Backend;
import com.albelio.stub.Gateway;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@BeforeClass
	public static void servers() throws Exception {
		Backend.start(8080);
		Gateway.start(8282);
	}

	@Test
	public void start() {
		CtrActivity main = Robolectric.buildActivity(CtrActivity.class).setup().get();
		Intent first = shadowOf(main).getNextStartedActivity();
		Activity screen = first == null ? main : Robolectric.buildActivity(Login.class, first).setup().get();
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof EditText) System.out.println("[" + ((EditText) v).getHint() + "]");
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}
}
