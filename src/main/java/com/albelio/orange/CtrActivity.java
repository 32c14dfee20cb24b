/*
 * Main screen. onCreate opens the application's socket, then wires five buttons that each send one
 * command byte through application.SendCmd and fourteen buttons that each open another screen.
 * While the screen is in the foreground, a runnable copies application.onlineflag, lock, acc and
 * servtime into text views once a second. If application.isLocked is set on resume, Login is
 * opened on top.
 */
package com.albelio.orange;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calmero.aod.Maincontrol;

import java.text.SimpleDateFormat;
import java.util.Date;

//主界面: 车辆状态, 远程控制, 各功能入口
public class CtrActivity extends BaseAct {
	/**
	 * CMDIDS and CMDS are parallel arrays: tapping the button at index i sends CMDS[i]. For
	 * example, main_find at index 4 sends CMDS[4].
	 */
	static final int[] CMDIDS = {R.id.main_lock, R.id.main_unlock, R.id.main_start, R.id.main_stop, R.id.main_find};
	static final byte[] CMDS = {0x02, 0x01, 0x31, 0x30, 0x03};
	/**
	 * ACTIDS and ACTS are also parallel: button i opens activity i. Both arrays must keep the same
	 * length and order, or a button opens the wrong screen or the loop indexes past ACTS.
	 */
	static final int[] ACTIDS = {R.id.main_carman, R.id.main_locmap, R.id.main_history, R.id.main_time,
			R.id.main_safe, R.id.main_password, R.id.main_more, R.id.main_ble, R.id.main_about,
			R.id.main_call, R.id.main_oper, R.id.main_secret, R.id.main_clear, R.id.main_forget};
	static final Class<?>[] ACTS = {CarMan.class, LocMap.class, History.class, TimeAct.class,
			Safe.class, Password.class, More02.class, Maincontrol.class, About.class,
			Call.class, OperAct.class, Secret.class, Clear.class, Forget.class};
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		application.createsocket();
		for (int i = 0; i < CMDIDS.length; i++) {
			// Copied into a final local so each listener keeps its own byte rather than the loop
			// index.
			final byte cmd = CMDS[i];
			findViewById(CMDIDS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Compares seconds. If servtime is later than now, the result is 0; otherwise
					// it is 1. For example, servtime 100 with now at 200 gives 1 and shows the
					// toast. The command is sent in either case.
					application.expirationTime = application.servtime > System.currentTimeMillis() / 1000 ? 0 : 1;
					if (application.expirationTime > 0)
						Toast.makeText(curact, "服务已到期", 3).show();
					application.SendCmd(cmd);
				}
			});
		}
		for (int i = 0; i < ACTIDS.length; i++) {
			final Class<?> act = ACTS[i];
			findViewById(ACTIDS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(curact, act));
				}
			});
		}
	}

	Runnable refresh = new Runnable() {
		public void run() {
			((TextView) findViewById(R.id.main_online)).setText(application.onlineflag > 0 ? "在线" : "离线");
			((TextView) findViewById(R.id.main_lockstate)).setText(application.lock > 0 ? "已锁车" : "未锁车");
			((TextView) findViewById(R.id.main_acc)).setText(application.acc > 0 ? "已启动" : "未启动");
			((TextView) findViewById(R.id.main_servtime)).setText("服务到期: "
					+ new SimpleDateFormat("yyyy-MM-dd").format(new Date(application.servtime * 1000L)));
			// Re-posting itself makes this a one-second loop. onResume starts it by running it
			// once directly, and onPause removes the pending post.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		if (application.isLocked)
			startActivity(new Intent(this, Login.class));
		refresh.run();
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(refresh);
	}
}
