/*
 * Shows the list of alarm times, fetches them from the server and deletes them there. Rows come
 * from a cached SharedPreferences string "alarm" in "week,hour,minute|..." form. doPost runs
 * asynchronously: it refills application.devAlarmA from the server, rewrites that cached string in
 * the same order and rebuilds the adapter. Adding and editing go through TimeAddAct with
 * application.alarmInx set first, and every return triggers a fresh doPost. The splitArr field is
 * shared: getCount rewrites it and getView reads it, so rows match the cache only when getView
 * follows the latest getCount.
 */
package com.albelio.orange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeAct extends BaseAct {

	private Activity curact = null;
	ListView alarmlsv;
	Button timebtn_add, timebtn_back;
	/**
	 * Holds one "week,hour,minute" entry per element, split from the cached string on '|'; it
	 * stays null when nothing usable has been stored.
	 */
	String[] splitArr = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_time);
		curact = this;
		
		timebtn_add = (Button) findViewById(R.id.time_addbtn);
		timebtn_back = (Button) findViewById(R.id.time_backbtn);
		timebtn_add.setOnTouchListener(tls);
		timebtn_back.setOnTouchListener(tls);
		timebtn_add.setOnClickListener(bcl);
		timebtn_back.setOnClickListener(bcl);
		
		alarmlsv = (ListView) findViewById(R.id.alarmlist);
		alarmlsv.setAdapter(new MyAdapter(this));
		alarmlsv.setOnItemClickListener(lcls);
		// The request is asynchronous, so the list first shows whatever the cached string holds
		// until the server reply replaces the adapter.
		doPost();
		//读取保存的定时记忆
		SharedPreferences preferences = getSharedPreferences("alarmstr",
				MODE_PRIVATE);
		String val = preferences.getString("alarm", "");
		if (val.length() > 10) {
			splitArr = val.split("\\|");
			int len = splitArr.length;
			for (int i = 0; i < len; i++) {
				String[] item = splitArr[i].split(",");
				int week = Integer.valueOf(item[0]);
			}
		}
	}

	@Override
    protected void onResume() {
		// A new adapter makes getCount reread the preferences, so entries saved while TimeAddAct
		// was open appear on return.
		alarmlsv.setAdapter(new MyAdapter(this));
		Log.d("AABBCC", "123456789");
		super.onResume();
    }
	
	View.OnTouchListener tls = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Drawable tt = v.getBackground();
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				// Alpha 55 out of 255 dims the pressed button and 255 restores it; returning false
				// lets the click listener still fire.
				tt.setAlpha(55);
				v.setBackground(tt);
			} else if(event.getAction() == MotionEvent.ACTION_UP) {
				tt.setAlpha(255);
				v.setBackground(tt);
			}
			return false;
		}
	};
	
	View.OnClickListener bcl = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.time_addbtn:
				// -1 tells TimeAddAct to create a new alarm, whereas a list click stores the row
				// position here.
				application.alarmInx = -1;
				Intent intent = new Intent(curact, TimeAddAct.class);
                startActivityForResult(intent, 1);
				break;
			case R.id.time_backbtn:
				curact.finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	super.onActivityResult(requestCode, resultCode, data);
	// Both the add and the edit screens are started with request code 1, so any return refreshes
	// from the server whatever resultCode is.
	if(requestCode==1)
	{
		Log.d("aabbcc", "Tobin onActivityResult!");
		doPost();
	}
	}
	
	AdapterView.OnItemClickListener lcls = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(position >= application.devAlarmA.size()) return; //列表还是缓存, 尚无服务器记录
			// A row position can index devAlarmA directly because doPost writes the cached string
			// in devAlarmA order.
			application.alarmInx = position;
			Intent intent = new Intent(curact, TimeAddAct.class);
            startActivityForResult(intent, 1);
			Log.d("aabbcc","pos:"+position+" id:"+id);
		}
		
	};
	
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		SharedPreferences preferences = getSharedPreferences("alarmstr",
		MODE_PRIVATE);
		String val = preferences.getString("alarm", "");
		Log.d("xxx",val);
		// A string of two characters or fewer leaves splitArr as it was, unlike getCount, which
		// resets it to null.
		if( val.length()>2 )
		{
		splitArr = val.split("\\|");
		}
		if (splitArr != null) {
			for (int i = 0; i < splitArr.length; i++) {
				String[] item = splitArr[i].split(",");
				int week = Integer.valueOf(item[0]);
				int hour= Integer.valueOf(item[1]);
				int min = Integer.valueOf(item[2]);
				Map<String, Object> map = new HashMap<String, Object>();
				// Hour and minute are not padded here, so 7 and 5 give a title ending in "7:5".
				map.put("title", "启动时间"+hour+":"+min);
				list.add(map);
			}
		}
		// The add button is hidden once seven entries exist and shown below that; a null splitArr
		// leaves its visibility unchanged.
		if (splitArr != null && splitArr.length < 7) {
			timebtn_add.setVisibility(View.VISIBLE);
		} else if (splitArr != null && splitArr.length >= 7) {
			timebtn_add.setVisibility(View.INVISIBLE);
		}
		return list;
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			int cnt = 0;
			// The count is recomputed from the stored string on every call, and splitArr is
			// replaced as a side effect for getView to use.
			SharedPreferences preferences = getSharedPreferences("alarmstr",
					MODE_PRIVATE);
			String val = preferences.getString("alarm", "");
			Log.d("xxx",val);
			if( val.length()>2 )
			{
			  splitArr = val.split("\\|");
			}
			else
			{
			  splitArr = null;
			}
			if (splitArr != null && splitArr.length < 7) {
				timebtn_add.setVisibility(View.VISIBLE);
			} else if (splitArr != null && splitArr.length >= 7) {
				timebtn_add.setVisibility(View.INVISIBLE);
			}
			if (splitArr != null) {
				// The row count equals the number of '|'-separated entries: "5,7,30|0,8,0" gives
				// 2.
				cnt = splitArr.length;
			}
			return cnt;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new view is inflated for every row and convertView is not reused.
			View myView = inflater.inflate(R.layout.alarmitem, null);
			int vhei = myView.getHeight();
			RelativeLayout sndrelt = (RelativeLayout) myView.findViewById(R.id.sndrelatively);
			TextView textView1 = (TextView) myView.findViewById(R.id.sounditemtitle);
			TextView textView2 = (TextView) myView.findViewById(R.id.week);
			Button buttondel = (Button) myView.findViewById(R.id.btndel);	
			int week=0;
			int hour=0;
			int min=0;
			if( splitArr != null )
			{
				// Each entry is parsed positionally as week, hour, minute; a null splitArr leaves
				// all three at 0.
				String[] item = splitArr[position].split(",");
				week = Integer.valueOf(item[0]);
				hour= Integer.valueOf(item[1]);
				min = Integer.valueOf(item[2]);
			}
			DecimalFormat df1 = new DecimalFormat("00");
			df1.format(hour);
			// The "00" pattern pads to two digits, so hour 7 and minute 5 show as "07:05".
			String titlestr = "时间"+df1.format(hour)+":"+df1.format(min)+" ";
			textView1.setText(titlestr);
			
			// With week 0 the week TextView keeps its layout text.
			if(week>0)
			{
				titlestr = "每周";
				String[] arr={"一 ","二","三","四","五","六","日"};
				for(int i=0;i<7;i++)
				{
				// Week is a bitmask with bit i selecting arr[i]: week 5 (binary 101) sets bits 0
				// and 2 and appends arr[0] then arr[2].
				if( (0x01<<i & week) > 0)
					titlestr += arr[i];
				}
				textView2.setText(titlestr);
			}
			// The row position travels in the tag so the shared-shape click listener knows which
			// record to delete.
			buttondel.setTag(position);
			buttondel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int idx = (Integer) v.getTag();
					if(idx >= application.devAlarmA.size()) return; //列表还是缓存, 尚无服务器记录
					TimeItem citem = application.devAlarmA.get(idx);
					// The server record id, not the list position, identifies the alarm to delete.
					int editid = citem.id;
					doPostdel(editid);
				}
			});
			return myView;
		}
	}

	public String doPost() {
		String url = "https://tbox.example:8080/app/index.php/Home/Index/devalarmget";
		RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
		StringRequest stringRequest = new StringRequest(
			Request.Method.POST, 
			url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.d("aabbcc", "response -> " + response);
					try {
						JSONObject myJsonObject = new JSONObject(response);
						int value1 = myJsonObject.getInt("status");
						if (value1 == 1) {
							// Clearing first makes devAlarmA mirror only this response.
							application.devAlarmA.clear();
							JSONArray data;
							try {
								data = myJsonObject.getJSONArray("data");
							} catch (Exception e) {
								SharedPreferences.Editor editor = getSharedPreferences(
										"alarmstr", MODE_PRIVATE).edit();
								String alarmnew = "";
								editor.putString("alarm", alarmnew);
								editor.commit();
								
								alarmlsv.setAdapter(new MyAdapter(TimeAct.this));
								alarmlsv.setOnItemClickListener(lcls);
								return;
							}
							int len = data.length();
							Log.d("aabbcc", "len:" + len);
							for(int i=0;i<len;i++)
							{
								JSONObject item = data.getJSONObject(i);
								TimeItem citem = new TimeItem();
								citem.init(item.getInt("id"), item.getInt("devid"), item.getInt("week"), item.getInt("hour"), item.getInt("minute"));
								application.devAlarmA.add(citem);
							}
							// The rebuilt adapter rereads the cache, so it shows the previous
							// cached entries until the lines below rewrite the string.
							alarmlsv.setAdapter(new MyAdapter(TimeAct.this));
							alarmlsv.setOnItemClickListener(lcls);
							
							//新增数据写入以备用
							if (application.devAlarmA.size() > 0) {
								SharedPreferences.Editor editor = getSharedPreferences(
										"alarmstr", MODE_PRIVATE).edit();
								String alarmnew = "";
								for (int i = 0; i < application.devAlarmA.size(); i++) {
									String tail;
									if (i == (application.devAlarmA.size() - 1)) {
										tail = "";
									} else {
										tail = "|";
									}
									TimeItem citem = application.devAlarmA.get(i);
									alarmnew = alarmnew + citem.week + "," + citem.hour+ ","+ citem.minute + tail;
								}
								editor.putString("alarm", alarmnew);
								editor.commit();
							}
						}
					} catch (JSONException e) {
						Log.d("aabbcc", e.getMessage());
					}
					
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("aabbcc", error.getMessage(), error);
				}
			}) {

		protected Map<String, String> getParams() {
			   Map<String, String> map = new HashMap<String, String>();
			   // The server is queried by devid, and the value sent is application.userid.
			   map.put("devid", ""+application.userid);
			   return map;
			}
		};
		
		requestQueue.add(stringRequest);
		
		return "123";
	}

		public String doPostdel(final int delid) {
			String url = "https://tbox.example:8080/app/index.php/Home/Index/devalarmdel";
			RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
			StringRequest stringRequest = new StringRequest(
				Request.Method.POST, 
				url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("aabbcc", "response -> " + response);
						try {
							JSONObject myJsonObject = new JSONObject(response);
							int value1 = myJsonObject.getInt("status");
							// Only status 1 shows the toast and reloads the list through doPost;
							// any other status or unparsable reply changes nothing on screen.
							if (value1 == 1) {
								Toast toast = Toast.makeText(TimeAct.this, "删除成功", 3);
								toast.show();	
								//刷新
								doPost();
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

			protected Map<String, String> getParams() {
				   Map<String, String> map = new HashMap<String, String>();
				   map.put("devid", ""+application.userid);
				   // Besides devid, the server record id from TimeItem.id selects the alarm to
				   // delete.
				   map.put("id",""+delid);
				   return map;
				}
			};
			
			requestQueue.add(stringRequest);
			
			return "123";
		}		
}
