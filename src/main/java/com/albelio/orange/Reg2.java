/*
 * Final step of registration. It checks the password form, then posts the password, question and
 * answer together with the mobile and code that Reg left in CtrApp as forgetmobile and
 * forgetvcode. On status 1 it keeps the returned clientid in CtrApp, saves the password, question
 * and answer under the "login" SharedPreferences, and finishes. A shared focus listener, ofcl,
 * swaps the background of three LinearLayout rows as their fields gain or lose focus. Both the
 * listener and the row fields are set up only inside the Login click handler.
 */
package com.albelio.orange;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class Reg2 extends Activity{
	CtrApp application;
	Activity curact;
	Button verifybtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (CtrApp) getApplication();
		setContentView(R.layout.act_reg2);
		EditText text = (EditText)findViewById(R.id.account_ed);
		curact = this;


		Button logbtn = (Button) findViewById(R.id.button_login);
		logbtn.setOnClickListener(new Button.OnClickListener() {
			
			public void onClick(View v) {
				application.isLocked = false;
				EditText inputpassword =(EditText) findViewById(R.id.input_password);
				EditText inputpasswordagain = (EditText) findViewById(R.id.input_passwordagain);
				EditText inputquest =(EditText) findViewById(R.id.input_question);
				EditText inputanswer = (EditText) findViewById(R.id.input_answer);
				// Attached on each Login click, not in onCreate, so row highlighting starts only
				// after the first click. ofcl uses lyout_01 to lyout_03, which are assigned just
				// below within the same click, before any focus change can reach it.
				inputpasswordagain.setOnFocusChangeListener(ofcl);
				inputquest.setOnFocusChangeListener(ofcl);
				inputanswer.setOnFocusChangeListener(ofcl);
				lyout_01 = (LinearLayout)findViewById(R.id.lyout_01);
				lyout_02 = (LinearLayout)findViewById(R.id.lyout_02);
				lyout_03 = (LinearLayout)findViewById(R.id.lyout_03);
				String password = inputpassword.getText().toString();
				String passwordagian = inputpasswordagain.getText().toString();
				String question  = inputquest.getText().toString();
				String answer  = inputanswer.getText().toString();
				// The checks run in order: empty password, then a mismatch, then empty fields.
				// Since the first check already rejects an empty password, the third in practice
				// tests question and answer. For example, passwords "ab"/"ab" with an empty
				// question reach the third toast.
				if(password.isEmpty()){
					Toast.makeText(curact, "不能输入密码为空", 3).show();
				}
				else if(!password.equals(passwordagian)){
					Toast.makeText(curact, "两次输入密码不同", 3).show();
				}
				else if(password.isEmpty() || question.isEmpty() || answer.isEmpty()){
					Toast.makeText(curact, "关键字段不能为空", 3).show();
				}
				else{
					doPost(password,question,answer);	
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
	 * Submits the whole registration. A non-JSON reply or a missing field is reported here as a
	 * failure toast instead of being dropped. The returned string is fixed.
	 */
	public String doPost(final String password,final String quest, final String answer){
		RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
		StringRequest stringRequest = new 
				StringRequest(Request.Method.POST, "https://api.example:8080/service/index.php/Home/Orange2/clientreg",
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
								Toast toast=Toast.makeText(curact, "注册成功", 3);
								toast.show();
								// finish() only schedules the close, so the preference writes
								// below still run in this callback.
								curact.finish();
								// Mode 0 is Context.MODE_PRIVATE. commit() writes synchronously
								// and replaces any earlier values under these keys.
								SharedPreferences sp = getSharedPreferences("login", 0);  
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("password",password);
								editor.putString("question",quest);
								editor.putString("answer",answer);
								editor.commit();

							}
							else{
								Toast toast=Toast.makeText(curact, "注册失败", 3);
								toast.show();
								
							}
						} catch (JSONException e) {
							Toast.makeText(curact, "注册失败", 3).show();
							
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
				// These values are read from CtrApp when Volley builds the body, so they are
				// whatever Reg stored most recently.
				map.put("verifycode", application.forgetvcode);
				map.put("mobile", application.forgetmobile);
				map.put("password", password);
				map.put("question", quest);
				map.put("answer", answer);
				return map;
			};
		};
		requestQueue.add(stringRequest);
		return "123";
	}
	/**
	 * Shows a dialog with a fixed title and the given message. The button's handler is empty, so
	 * pressing it only closes the dialog.
	 */
	void promptstring( String promt){
		AlertDialog.Builder dialog=new AlertDialog.Builder(curact);
		 dialog.setTitle("注册失败");
		 dialog.setMessage(promt);
		 dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int which) {
		   
		  }
		 });
		 dialog.show();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Posts the mobile to verifycode. Status 1 needs no action, any other status shows a toast,
	 * and JSON errors are ignored.
	 */
	public String getverify(final String mobile){
		RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
		StringRequest stringRequest = new 
				StringRequest(Request.Method.POST, "https://api.example:8080/service/index.php/Home/Index/verifycode",
						new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("aabbcc", "response -> " + response);
						try {
							JSONObject myJsonObject = new JSONObject(response);
							int status = myJsonObject.getInt("status");
							if(status == 1){
								

							}
							else{
								Toast toast=Toast.makeText(curact, "获得验证码失败", 3);
								toast.show();
							}
						} catch (JSONException e) {
							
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
	LinearLayout lyout_01;
	LinearLayout lyout_02;
	LinearLayout lyout_03;
	
	/**
	 * Picks the row by view id: input_passwordagain maps to lyout_01, input_question to lyout_02
	 * and input_answer to lyout_03. Gaining focus sets main_listbt05 and losing it sets
	 * main_listbt06; any other id is ignored.
	 */
	View.OnFocusChangeListener ofcl = new View.OnFocusChangeListener() {
		
		
		public void onFocusChange(View view, boolean hasFocus) {
			switch (view.getId()) {
			case R.id.input_answer:

				if(hasFocus == false)
					lyout_03.setBackgroundResource(R.drawable.main_listbt06);
				else
					lyout_03.setBackgroundResource(R.drawable.main_listbt05);
				Log.d("aabbcc", "lyout_04b:" + hasFocus);
				break;
			case R.id.input_passwordagain:

				if(hasFocus == false)
					lyout_01.setBackgroundResource(R.drawable.main_listbt06);
				else
					lyout_01.setBackgroundResource(R.drawable.main_listbt05);
				Log.d("aabbcc", "lyout_01b:" + hasFocus);
				break;
			case R.id.input_question:

				if(hasFocus == false)
					lyout_02.setBackgroundResource(R.drawable.main_listbt06);
				else
					lyout_02.setBackgroundResource(R.drawable.main_listbt05);
				Log.d("aabbcc", "lyout_03b:" + hasFocus);
				break;
			default:
				break;
			}
		}

	};
}
