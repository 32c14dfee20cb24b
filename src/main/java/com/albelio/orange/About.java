/*
 * Shows the about screen, which wires four buttons to an update check, the feedback and help
 * screens, and a device-info query, and displays the installed version name. On creation a
 * background thread fetches update info into the volatile info field. The update button posts to
 * handler1, which on the UI thread compares that info with the installed version and shows either
 * an upgrade dialog or a fixed prompt dialog. The user button sends a Volley POST through the
 * application's shared queue and shows the JSON reply in a dialog.
 */
package com.albelio.orange;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//说明页
public class About extends BaseAct {
	/**
	 * Written by the thread started in onCreate and read on the UI thread by isNeedUpdate. It
	 * stays null until the fetch succeeds, and for good if the fetch throws, so an early or failed
	 * check counts as no update.
	 */
	private volatile UpdateInfo info;
	Activity curact;
	/**
	 * Shared by the four buttons and dispatched on view id; only the update button goes through
	 * handler1, while the others start an activity or fire the request directly.
	 */
	View.OnClickListener btnlsn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.inspect:
				handler1.sendEmptyMessage(0);
				break;
			case R.id.feedback:
				Intent intent = new Intent(curact, Feedback.class);
				startActivity(intent); 
				break;
			case R.id.help:
				Intent intent2 = new Intent(curact, HelpAct.class);
				startActivity(intent2); 
				break;
			case R.id.user:
				doPost();
				break;
			}

		}

	};

	// 当activity第一次被创建的时候
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);
		Button inspect = (Button) this.findViewById(R.id.inspect);
		Button feedback = (Button) this.findViewById(R.id.feedback);
		Button help = (Button) this.findViewById(R.id.help);
		Button user = (Button) this.findViewById(R.id.user);
		inspect.setOnClickListener(btnlsn);
		feedback.setOnClickListener(btnlsn);
		help.setOnClickListener(btnlsn);
		user.setOnClickListener(btnlsn);
		// Runs the update lookup on its own thread so onCreate returns without waiting; exceptions
		// are only printed, which leaves info null.
		new Thread() {

			@Override
			public void run() {
				UpdateInfoService updateInfoService;
				try {
					updateInfoService = new UpdateInfoService(About.this);
					info = updateInfoService.getUpDateInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

		// Set before any click can arrive, since clicks are delivered only after onCreate returns.
		curact = this;
		// 设置按钮监听器
		Button enterbtn = (Button) this.findViewById(R.id.time_backbtn);
		enterbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				curact.finish();
			}

		});
		TextView verstiontv = (TextView) this.findViewById(R.id.verstion_name);
		verstiontv.setText(getVersion());
	}

	/**
	 * Shows a titleless dialog built from the promtversion layout, closed by touching outside it;
	 * handler1 uses it when no newer version is known.
	 */
	void promptstring(String promt) {
		Dialog dialog = new Dialog(this, R.style.Dialog);
		/** 设置dialog无标题 */
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.promtversion);

		dialog.setCanceledOnTouchOutside(true); // 在外部点击关闭

		dialog.show();
	}

	/**
	 * 
	 * 弹出对话框通知用户更新程序
	 * 
	 * 
	 * 
	 * 弹出对话框的步骤：
	 * 
	 * 1.创建alertDialog的builder.
	 * 
	 * 2.要给builder设置属性, 对话框的内容,样式,按钮
	 * 
	 * 3.通过builder 创建一个对话框
	 * 
	 * 4.对话框show()出来
	 */

	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 设置提示的title的图标，默认是不显示的
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// Reached only after isNeedUpdate found info non-null, so info is read here without a
		// check.
		builder.setTitle("请升级APP至版本" + info.getVersion());
		builder.setMessage(info.getDescription());
		builder.setCancelable(false);
		// Confirming opens the download page in an external viewer through ACTION_VIEW; the dialog
		// is not cancelable, so one of the two buttons must close it.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("https://www.app.example/orange.html");
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
	
	/**
	 * Returns the installed versionName, or the fallback text when the package lookup fails; the
	 * same value labels the screen and feeds isNeedUpdate.
	 */
	private String getVersion() {
		String versionName = "版本号未知";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;

	}
	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and may show
	 * dialogs; the message content is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isNeedUpdate()) {
				showUpdateDialog();
			} else {
				promptstring("");
			}
		}
	};

	private boolean isNeedUpdate() {

		boolean flag = false;
		if (info != null) {
			String version = info.getVersion();
			Log.i("update", version);
			// Plain String ordering: an installed "1.2" against a server "1.3" gives a negative
			// result and flags an update, while equal strings flag nothing.
			if (getVersion().compareTo(version) < 0) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Posts devid through the shared Volley queue held by CtrApp; the reply is handled later in
	 * the listeners below, not by the returned string.
	 */
	public String doPost() {
		 com.android.volley.RequestQueue requestQueue =  ((CtrApp)getApplication()).queue;
		 StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://tbox.server.example:8080/aoduo/index.php/Home/Orange2/devinfo",
				new Response.Listener<String>() {
					/*
					 * @param response 服务器返回的数据
					 */
					@Override
					public void onResponse(String response) {
						Log.d("aabbcc", "response -> " + response);
						try {
							JSONObject myJsonObject = new JSONObject(response);
							// Status 1 means success: the dialog joins the car number saved in the
							// carinfo preferences (empty if never saved) with version, endtime and
							// ccid from the reply; any other status shows a failure toast.
							if(myJsonObject.getInt("status") == 1){
							SharedPreferences share = getSharedPreferences("carinfo",
									MODE_PRIVATE);
						     String carno = share.getString("carno", "");
							AlertDialog.Builder builder = new AlertDialog.Builder(About.this);
							// 通过AlertDialog.Builder这个类来实例化我们的一个AlertDialog的对话框
							builder.setTitle("用户信息");
							builder.setMessage("手机号："+application.clientmobile+"\n车辆号："+carno+"\n设备版本："+myJsonObject.getString("version")+"\n有限期限："+myJsonObject.getString("endtime")+"\nCCID："+myJsonObject.getString("ccid")+"\nDEVID："+application.userid+"\n");
							builder.setPositiveButton("返回", null);
							builder.show();
							}
							else {
								Toast toast = Toast.makeText(curact, "查询失败", 3);
								toast.show();
							}		
						} catch (JSONException ex) {
							;
						}
					}
				}, new Response.ErrorListener() {
					/*
					 * @param error 错误信息
					 */
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or server errors are only logged, and the user sees nothing.
						Log.e("aabbcc", error.getMessage(), error);
					}

				}) {
			// 在这里设置需要post的参数
			@Override
			protected Map<String, String> getParams() {
				// Volley calls this when building the POST body; devid is application.userid
				// turned into text.
				Map<String, String> map = new HashMap<String, String>();
				map.put("devid", "" + application.userid);
				return map;
			}
		};
		requestQueue.add(stringRequest);
		return "123";
	}

}
