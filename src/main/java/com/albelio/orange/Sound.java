/*
 * Plays the system default notification sound. Each call to play looks the sound up again.
 */
package com.albelio.orange;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

//事件提示音 (Utils.*_SOUND), 使用系统默认通知音
public class Sound {
	private Context context;

	public Sound(Context context) {
		this.context = context;
	}

	public void play(int inx) {
		Ringtone r = RingtoneManager.getRingtone(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		// getRingtone may return null, for example when no default sound exists.
		if (r != null) r.play();
	}
}
