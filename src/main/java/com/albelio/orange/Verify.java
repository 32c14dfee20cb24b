/*
 * Draws a four-character code on a 200x80 white bitmap and remembers the code. getCode returns the
 * code from the latest createBitmap call, or null before the first call. One shared instance is
 * created on first use.
 */
package com.albelio.orange;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

//图形验证码
public class Verify {
	private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
	private static Verify instance;
	private final Random random = new Random();
	private String code;

	public static Verify getInstance() {
		if (instance == null) instance = new Verify();
		return instance;
	}

	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++)
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		code = sb.toString();
		Bitmap bp = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bp);
		c.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setTextSize(50);
		for (int i = 0; i < 4; i++) {
			// Keeping each channel below 200 keeps every glyph darker than the white background.
			paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			// Glyphs are spaced 45 px apart starting at x=20 (20, 65, 110, 155). Each baseline
			// varies from 55 to 69 px.
			c.drawText(code.substring(i, i + 1), 20 + i * 45, 55 + random.nextInt(15), paint);
		}
		return bp;
	}

	public String getCode() {
		return code;
	}
}
