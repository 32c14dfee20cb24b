/*
 * Runs the security-question step of account recovery. On creation it posts the stored mail and
 * mobile from the shared CtrApp to fetch the question, then shows it. The Next button posts the
 * typed answer, by email or by mobile, depending on application.forgetInfo.mode. CtrApp supplies
 * both the Volley queue and the forgetInfo record, so forgetInfo must be filled in before this
 * activity starts. Every request is asynchronous, and its result comes back on Volley listeners
 * that show a dialog or a toast through curact.
 */
package com.albelio.orange;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

public class Pwdprotect extends Activity{
	CtrApp application;
	/**
	 * Holds this activity so the anonymous click listeners and Volley callbacks can use it as the
	 * Context for dialogs and toasts, and can finish it.
	 */
	Activity curact;
	/**
	 * Copied from forgetInfo.mode on each Next click. A value of 0 selects the email path, 1
	 * selects the mobile path, and any other value sends nothing.
	 */
	int mode = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (CtrApp) getApplication();
		setContentView(R.layout.act_pwdprotect);
		curact = this;

		Button enterbtn = (Button) findViewById(R.id.button_next);
		enterbtn.setOnClickListener(new Button.OnClickListener() {
			
			public void onClick(View v) {
				// Cleared on every Next click, before either request is sent and whether or not
				// one is sent at all.
				application.isLocked = false;
				// Read at click time rather than in onCreate, so the click uses whatever
				// forgetInfo holds at that moment.
				mode = application.forgetInfo.mode;
				EditText pwdansweret = (EditText) findViewById(R.id.input_pwdanswer);
				String pwdanswer = pwdansweret.getText().toString();
				// The two tests are independent ifs, but since mode holds a single value at most
				// one of them fires; with mode 2, for example, no request goes out.
				if(mode == 0){
					doPostusername(application.forgetInfo.mail,pwdanswer);
				}
				if(mode == 1){
					doPost(application.forgetInfo.mobile,pwdanswer);
				}
			}
		});
		Button exitbtn = (Button) findViewById(R.id.time_backbtn);
		exitbtn.setOnClickListener(new Button.OnClickListener() {
			
			public void onClick(View v) {
				curact.finish();
			}
		});
		// Sent last in onCreate, after the layout and listeners are in place, so the response can
		// find R.id.passwordquestion. Next can still be pressed before the question has arrived.
		doPostpwdquest(application.forgetInfo.mail,application.forgetInfo.mobile);
	}
	/**
	 * Posts the answer and the email as form fields pwdanswer and useremail. On status 1 it shows
	 * a dialog whose button finishes the activity; any other status shows a toast. A non-JSON
	 * reply or a missing status is caught and dropped. The returned string is fixed, so the
	 * outcome is seen only through the listeners.
	 */
	public String doPostusername(final String email,final String answer){
		RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
		StringRequest stringRequest = new 
				StringRequest(Request.Method.POST, "https://api.example:8080/service/index.php/Home/Index/usernamemail",
						new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("aabbcc", "response -> " + response);
						try {
							JSONObject myJsonObject = new JSONObject(response);
							int status = myJsonObject.getInt("status");
							if(status == 1){
								AlertDialog.Builder builder = new AlertDialog.Builder(curact);
								builder.setMessage("请求已上报");
								builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
								    @Override
								    public void onClick(DialogInterface dialog, int which) {
								    	curact.finish();
								    }
								});
								builder.show();
							}
							else{
								// Covers every status other than 1, including 0 and negative
								// values.
								Toast toast=Toast.makeText(curact, "邮箱地址未绑定或密保不正确", 3);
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
			// Volley calls this when it builds the request body, so the values sent are the final
			// parameters captured when the method was called.
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("pwdanswer", answer);
				map.put("useremail",email);
				return map;
			};
		};
		requestQueue.add(stringRequest);
		return "123";
	}
	/**
	 * Sends both mobile and mail, whichever one the user gave. On status 1 it copies "quest" into
	 * the passwordquestion view. If "quest" is missing, the JSONException is caught silently and
	 * the view keeps its old text.
	 */
	public String doPostpwdquest(final String mail,final String mobile){
		RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
		StringRequest stringRequest = new 
				StringRequest(Request.Method.POST, "https://api.example:8080/service/index.php/Home/Index/pwdprotectquest",
						new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("aabbcc", "response -> " + response);
						try {
							JSONObject myJsonObject = new JSONObject(response);
							int status = myJsonObject.getInt("status");
							if(status == 1){
								String pwdquest = myJsonObject.getString("quest");
								TextView pwdansweret = (TextView) findViewById(R.id.passwordquestion);
								pwdansweret.setText(pwdquest);

							}
							else{
								Toast toast=Toast.makeText(curact, "获取密保问题失败", 3);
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
				map.put("mail", mail);
			
				return map;
			};
		};
		requestQueue.add(stringRequest);
		return "123";
	}
	/**
	 * Mobile variant of the answer check. It handles status the same way as doPostusername, but
	 * the dialog button also opens Pwdforget.
	 */
	public String doPost(final String mobile, final String pwdanswer){
		RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
		StringRequest stringRequest = new 
				StringRequest(Request.Method.POST, "https://api.example:8080/service/index.php/Home/Index/forget",
						new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("aabbcc", "response -> " + response);
						try {
							JSONObject myJsonObject = new JSONObject(response);
							int status = myJsonObject.getInt("status");
							if(status == 1){
								AlertDialog.Builder builder = new AlertDialog.Builder(curact);
								builder.setMessage("请求已上报");
								builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
								    @Override
								    public void onClick(DialogInterface dialog, int which) {
								    	// finish() only schedules the end of this activity, so
								    	// curact is still usable as the Context for the Intent
								    	// built next.
								    	curact.finish();
								    	Intent intent = new Intent(curact, Pwdforget.class);
										startActivity(intent);
								    	
								    }
								});
								builder.show();

							}
							else{
								Toast toast=Toast.makeText(curact, "手机号码未绑定或密保不正确", 3);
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
				map.put("pwdanswer", pwdanswer);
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
