/*
 * Lets the user set the time and weekdays of a timed start. It edits the entry at
 * application.alarmInx in devAlarmA, or adds a new one when that index is negative. On confirm,
 * the checked day buttons fold into a seven-bit mask, which is posted with hour and minute to the
 * add or edit endpoint through the application's Volley queue. A status of 1 stores the values in
 * the "alarm" preferences, re-arms the alarm through SendReceiver and closes the screen. Any other
 * answer, or a network error, shows the failure toast.
 */
package com.albelio.orange;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

//新增或修改定时启动
public class TimeAddAct extends BaseAct {
	/**
	 * Day buttons in bit order: WEEKIDS[i] maps to bit 1 << i of the mask. So week1 is value 1,
	 * week7 is 64, and all seven checked give 127.
	 */
	static final int[] WEEKIDS = {R.id.week1, R.id.week2, R.id.week3, R.id.week4, R.id.week5, R.id.week6, R.id.week7};
	TimePicker tp;
	/**
	 * Set only when editing. Its null-ness picks the add endpoint and leaves the id parameter out
	 * of the request.
	 */
	TimeItem item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_timeadd);
		tp = (TimePicker) findViewById(R.id.timePicker);
		tp.setIs24HourView(true);
		// A negative index means a new entry: the picker keeps its default time and every day
		// stays unchecked.
		if (application.alarmInx >= 0) {
			item = application.devAlarmA.get(application.alarmInx);
			tp.setCurrentHour(item.hour);
			tp.setCurrentMinute(item.minute);
			// A mask of 5 (binary 101) checks only week1 and week3.
			for (int i = 0; i < 7; i++)
				((ToggleButton) findViewById(WEEKIDS[i])).setChecked((item.week & (1 << i)) > 0);
		}
		timebtn_back = (Button) findViewById(R.id.time_backbtn);
		timebtn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.button_enter).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int week = 0;
				for (int i = 0; i < 7; i++)
					if (((ToggleButton) findViewById(WEEKIDS[i])).isChecked()) week |= 1 << i;
				// At least one day is required; an empty mask shows a toast and posts nothing.
				if (week == 0) {
					Toast.makeText(curact, "请选择日期", 3).show();
					return;
				}
				doPost(week, tp.getCurrentHour(), tp.getCurrentMinute());
			}
		});
	}

	/**
	 * The arguments are final because the listeners and getParams read them later, when Volley
	 * runs the request.
	 */
	public void doPost(final int week, final int hour, final int minute) {
		String url = "https://tbox.example:8080/app/index.php/Home/Index/" + (item == null ? "devalarmadd" : "devalarmedit");
		RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("aabbcc", "response -> " + response);
						try {
							// Only status 1 counts as success. A body that isn't JSON, or that
							// lacks status, throws JSONException and falls through to the failure
							// toast.
							if (new JSONObject(response).getInt("status") == 1) {
								SharedPreferences.Editor editor = getSharedPreferences("alarm", MODE_PRIVATE).edit();
								editor.putInt("alarmweek", week);
								editor.putInt("alarmhour", hour);
								editor.putInt("alarmminute", minute);
								editor.commit();
								// Runs after commit, so the alarm preferences already hold the new
								// values when the alarm is re-armed.
								new SendReceiver().setalarm(TimeAddAct.this);
								finish();
								return;
							}
						} catch (JSONException e) {
						}
						Toast.makeText(curact, "保存失败", 3).show();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(curact, "保存失败", 3).show();
					}
				}) {
			// Volley calls this to build the POST form. devid carries application.userid, and id
			// is added only for an edit.
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("devid", "" + application.userid);
				map.put("week", "" + week);
				map.put("hour", "" + hour);
				map.put("minute", "" + minute);
				if (item != null) map.put("id", "" + item.id);
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}
}
