/*
 * First step of registration. It takes a mobile number, asks the server to send a verification
 * code to it, and locks the code button behind a 120-second countdown. On Login it stores the
 * number and the typed code in CtrApp as forgetmobile and forgetvcode, then opens Reg2, which
 * submits them with the rest of the form. The countdown re-posts runnable on the main-thread
 * handler once a second while decrementing count, and verifybtn stays disabled until count reaches
 * 0.
 */
package com.albelio.orange;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Reg extends Activity{
	CtrApp application;
	Activity curact;
	/**
	 * Kept as a field rather than a local because runnable relabels it and enables it again.
	 */
	Button verifybtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (CtrApp) getApplication();
		setContentView(R.layout.act_reg);
		EditText text = (EditText)findViewById(R.id.account_ed);
		curact = this;

		Button logbtn = (Button) findViewById(R.id.button_login);
		logbtn.setOnClickListener(new Button.OnClickListener() {
			
			public void onClick(View v) {
				application.isLocked = false;
				EditText inputmobile =(EditText) findViewById(R.id.input_mobile);
				EditText inputverify =(EditText) findViewById(R.id.input_verify);
				String mobile = inputmobile.getText().toString();
				String verifystr  = inputverify.getText().toString();
				// Empty mobile is checked first, then an empty code. The code is not checked
				// against the server here; it is only sent when Reg2 submits.
				if(mobile.isEmpty()){
					Toast.makeText(curact, "关键字段不能为空", 3).show();
				}
				else if(verifystr.isEmpty()){
					Toast.makeText(curact, "验证码错误", 3).show();
				}
				else{
					// Handed to Reg2 through the shared application object rather than Intent
					// extras; Reg2 reads both inside its getParams.
					application.forgetmobile =mobile;
					application.forgetvcode =verifystr;
					Intent intent = new Intent(curact, Reg2.class);
					startActivity(intent);
				}
			}
		});
		verifybtn = (Button) findViewById(R.id.button_verify);
		verifybtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.d("aabbcc", "123456");
				EditText inputmobile =(EditText) findViewById(R.id.input_mobile);
				String mobile = inputmobile.getText().toString();
				if(mobile.isEmpty()){
					Toast.makeText(curact, "请输入车主手机号码", 3).show();
				}
				else{
					// The request goes out, the button is disabled and count is set to 120 before
					// the first tick is scheduled one second later. Trace: the tick at 1 s shows
					// 119, the tick at 120 s shows 0, and the tick at 121 s finds count 0 and
					// enables the button again.
					getverify(mobile);
					verifybtn.setEnabled(false);
					verifybtn.setBackgroundColor(0xffaaaaaa);
					verifybtn.setText("120秒后获取");
					count = 120;
					handler.postDelayed(runnable, 1000);
				}
			}
		});
		Button timebtn_back = (Button) findViewById(R.id.time_backbtn);
		timebtn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.d("aabbcc", "123456");
				curact.finish();
			}
		});

	}
	/**
	 * Posts only the mobile to clientreg. On status 1 it stores the returned clientid in CtrApp,
	 * finishes, and opens Reg2; any other status shows a toast.
	 */
	public String doPost(final String verifycode,final String mobile){
		RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
		StringRequest stringRequest = new 
				StringRequest(Request.Method.POST, "https://api.example:8080/service/index.php/Home/Index/clientreg",
						new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("aabbcc", "response -> " + response);
						try {
							JSONObject myJsonObject = new JSONObject(response);
							int status = myJsonObject.getInt("status");
							if(status == 1){
								int clientid = myJsonObject.getInt("clientid");
								application.clientid = clientid;
								curact.finish();
								Intent intent = new Intent(curact, Reg2.class);
								startActivity(intent);
							}
							else{
								Toast toast=Toast.makeText(curact, "验证码不正确", 3);
								toast.show();
							}
						} catch (JSONException e) {
							//TODO handle a non-JSON response
							
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("aabbcc", error.getMessage(), error);
					}
				}){
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", mobile);
				return map;
			};
		};
		requestQueue.add(stringRequest);
		return "123";
	}
	/**
	 * Seconds left before another code may be requested. It is set to 120 by the verify click and
	 * lowered only by runnable.
	 */
	int count = 0;
	Handler handler = new Handler();
	/**
	 * One countdown tick: while count is positive it decrements it, updates the label and re-posts
	 * itself one second later. Once count is 0 it restores the button's drawable, text and enabled
	 * state.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			 // handler自带方法实现定时器  
            if (count > 0)
            {
            	count--;
            	verifybtn.setText(""+count+"秒后获取");
            	handler.postDelayed(this, 1000);  
            }
            else{
            	verifybtn.setEnabled(true);
            	verifybtn.setBackgroundResource(R.drawable.verify);
            	verifybtn.setText("获得验证码");
            	// Nothing is re-posted in this branch, so the countdown stops here.
            	// removeCallbacks also drops any copy that is still pending.
            	handler.removeCallbacks(this);
            }
		}
	};
	/**
	 * Posts the mobile to regverifycode. Status 1 needs no action; any other status shows the
	 * server's msg as a toast. Because msg is read before the status test, a reply without msg
	 * lands in the empty catch even when status is 1.
	 */
	public String getverify(final String mobile){
		RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
		StringRequest stringRequest = new 
				StringRequest(Request.Method.POST, "https://api.example:8080/service/index.php/Home/Orange2/regverifycode",
						new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("aabbcc", "response -> " + response);
						try {
							JSONObject myJsonObject = new JSONObject(response);
							int status = myJsonObject.getInt("status");
							String msg = myJsonObject.getString("msg");
							if(status == 1){
								

							}
							else{
								Toast toast=Toast.makeText(curact, msg, 3);
								toast.show();
							}
						} catch (JSONException e) {
							//TODO handle a non-JSON response
							
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("aabbcc", error.getMessage(), error);
					}
				}){
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", mobile);
				return map;
			};
		};
		requestQueue.add(stringRequest);
		return "123";
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

}
