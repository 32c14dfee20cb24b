/*
 * Password settings screen with a two-row list. Row 0 holds a switch whose state is stored as an
 * int under "password" in the "password" preferences. Tapping row 1 opens a dialog for a new
 * password, which doPost sends to the server with the username and old password read from the
 * "login" preferences. On a success status the new credentials are written back to "login". The
 * request runs on the application's Volley queue, and its result arrives later in callbacks that
 * show a toast.
 */
package com.albelio.orange;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Password extends BaseAct {

	MyAdapter adapter;
	private Map<String, Object> map;
	/**
	 * Row data for the list; each map carries only a "title" entry, filled by initDate.
	 */
	private ArrayList<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_password);
		ListView lsv = (ListView) findViewById(R.id.settinglist);

		curact = this;
		initDate();
		adapter = new MyAdapter(this);
		lsv.setAdapter(adapter);
		// Rows are built during layout, which runs after onCreate returns, so getView sees the
		// flag loaded here even though the adapter was set earlier.
		SharedPreferences preperences = getSharedPreferences("password",
				Activity.MODE_PRIVATE);
		passwordflg = preperences.getInt("password", 0);
		lsv.setAdapter(adapter);
		lsv.setOnItemClickListener(lcls);
		timebtn_back = (Button) findViewById(R.id.time_backbtn);
		timebtn_back.setOnTouchListener(tls);
		timebtn_back.setOnClickListener(bcl);
	}

	/**
	 * Clears the list first so a repeated call cannot duplicate rows. The loop copies only the
	 * first two titles, matching the fixed count of 2 in getCount; the third array entry is never
	 * read.
	 */
	private void initDate() {
		arrayList.clear();
		String[] titleA = { "密码开关", "更改密码", "" };
		for (int i = 0; i < 2; i++) {
			map = new HashMap<String, Object>();
			map.put("title", titleA[i]);
			arrayList.add(map);
		}
	}

	View.OnTouchListener tls = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Drawable tt = v.getBackground();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				tt.setAlpha(55);
				v.setBackground(tt);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				tt.setAlpha(255);
				v.setBackground(tt);
			}
			return false;
		}
	};
	View.OnClickListener bcl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent it = null;
			switch (v.getId()) {
			case R.id.time_backbtn:
				curact.finish();
				break;

			case R.id.time_addbtn:
				it = new Intent(curact, TimeAddAct.class);
				startActivity(it);
				break;

			default:
				break;

			}
		}
	};
	/**
	 * Zero means the switch is off and any positive value means on. It is loaded from preferences
	 * in onCreate and rewritten whenever the switch changes.
	 */
	int passwordflg = 0;

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			// Fixed at two rows, which must stay in step with the number of entries initDate adds
			// to arrayList.
			return 2;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int currentItem, View arg1, ViewGroup arg2) {
			View myView = inflater.inflate(R.layout.snditem, null);
			int heightS = myView.getHeight();
			RelativeLayout relatively = (RelativeLayout) myView
					.findViewById(R.id.sndrelatively);
			TextView title = (TextView) myView
					.findViewById(R.id.sounditemtitle);
			SwitchCompat sbt = (SwitchCompat) myView
					.findViewById(R.id.CustomSwitchCompat);

			title.setText((String) arrayList.get(currentItem).get("title"));
			// Both rows are set from the same flag, but on row 1 the switch is hidden, so only row
			// 0 shows it.
			if (passwordflg > 0) {
				sbt.setChecked(true);
			} else {
				sbt.setChecked(false);
			}
			if (currentItem == 1) {
				sbt.setVisibility(View.INVISIBLE);
			}
			// The listener is attached after setChecked, so setting the initial state does not
			// trigger a write back to preferences. Each toggle stores 1 or 0 and commits it
			// synchronously.
			sbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg01,
						boolean arg11) {
					SharedPreferences preperences = getSharedPreferences("password",
							Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = preperences.edit();
					if (arg11) {
						passwordflg = 1;
					} else {
						passwordflg = 0;
					}
					editor.putInt("password", passwordflg);
					editor.commit();

				}

			});
			return myView;

		}

	}// mydapter end;
	/**
	 * Posts username, old password and new password as form fields. On status 1 the "login"
	 * preferences are updated with the username and new password. Any other status shows an error
	 * toast, and a network error is only logged.
	 */
	public String doPost(final String username,final String password,final String passwordnew) {

		String url0 = "https://server.example:8080/app/index.php/Home/Index/clientmodify";
		String url = url0 ;
		RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,

				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("aabbcc", "response -> " + response);

						try {
							JSONObject jsonObject = new JSONObject(response);
							int status = jsonObject.getInt("status");
							// The server's JSON must hold an int "status". If parsing fails, the
							// empty catch means no toast appears.
							if (status == 1) {
								//修改密码成功
								SharedPreferences preperences = getSharedPreferences("login",
										Activity.MODE_PRIVATE);
								SharedPreferences.Editor editor = preperences.edit();
								editor.putString("username", username);
								editor.putString("password", passwordnew);

								editor.commit();
								Toast toast = Toast.makeText(curact,"修改用户密码成功", 4);
								toast.show();

							} else {
								// 修改密码失败
								Toast toast = Toast.makeText(curact,"修改用户密码错误", 4);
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
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("username",username);
				map.put("password",password);
				map.put("passwordnew",passwordnew);
				return map;
			}
		};
		requestQueue.add(stringRequest);


		// Returns at once with a constant string that does not depend on the request; the outcome
		// is known only inside the callbacks.
		return "123";
	}//dopost

	AdapterView.OnItemClickListener lcls=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
			Log.d("aabbcc","pos:"+pos+" id:"+id);
			 // Only row 1 reacts to taps; row 0 changes through its switch.
			 if(pos==1) {
				 final EditText inputServer=new EditText(curact);
				 AlertDialog.Builder builder=new AlertDialog.Builder(curact);
				inputServer.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_NUMBER_VARIATION_NORMAL);
				 builder.setTitle("密码设置").setIcon(
						 android.R.drawable.ic_dialog_info).setView(inputServer).setNegativeButton(
						 "退出", null);
				 builder.setPositiveButton("确定",
						 new DialogInterface.OnClickListener() {
							 public void onClick(
									 DialogInterface dialog, int which) {
								 String input=inputServer.getText().toString();
								 SharedPreferences read=getSharedPreferences("login", Activity.MODE_PRIVATE);
								 String rpwd=read.getString("password","");
								 String rusername=read.getString("username","");
								 // At least five characters are required. For example, "1234" has
								 // length 4 and gets the toast, while "12345" has length 5 and is
								 // posted. Stored values default to empty strings when "login" has
								 // no entries.
								 if(input.length()>4){
									 doPost(rusername,rpwd,input);
								 }else{
									 Toast toast = Toast.makeText(curact, "密码必须大于4位",6);
									 toast.show();
								 }

							 }
						 });
				 builder.show();
			 }
		}
	};

}
