/*
 * Shows a route for the current user over a time window taken from the shared BorrowData
 * singleton, whose start and end the code treats as seconds since the epoch. onCreate fills the
 * date and time labels with the current moment, wires every button to the single click listener
 * bcl, then calls reloadwebview, which loads the route page into the WebView and calls doPost.
 * doPost fetches a JSON summary whose reply fills four text views. Tapping the date or time label
 * opens a picker dialog; its OK handler reads the picker through the pdialog or ptdialog field, so
 * that dialog must already have been shown.
 */
package com.albelio.orange;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RoadMap extends BaseAct {
    private WebView locwv;
    Button enter_btn;
    TextView date_tv;
    TextView time_tv;
    Dialog pdialog;
    Dialog ptdialog;
    ImageButton main_remind2;
    int selhour;
    int selminute;
    
    
    /**
     * Dims a pressed view's background to alpha 55 and restores 255 on release; returning false
     * leaves the event unconsumed, so the view's click listener still fires.
     */
    View.OnTouchListener tls = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			Drawable tt=v.getBackground();
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				tt.setAlpha(55);
				v.setBackground(tt);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP)
			{
				tt.setAlpha(255);
				v.setBackground(tt);
			}
			
			return false;
		}
	};
	
	/**
	 * Dispatches by view id for the screen's buttons and for the OK and cancel buttons inside both
	 * picker dialogs; the dialog cases dismiss through pdialog or ptdialog, which hold the most
	 * recently created dialog.
	 */
	View.OnClickListener bcl=new View.OnClickListener() {
	
	@Override
	public void onClick(View v) 
	{
		
		switch(v.getId()){
		case R.id.time_backbtn:
			curact.finish();
			break;
		case R.id.time_addbtn:
			Intent intent2 = new Intent(curact, TimeAddAct.class);
			startActivity(intent2);
			break;
		case R.id.date_enterbtn:
			reloadwebview();  
		    break;
		case R.id.date://时间设置对话框
			dateDialog();
			break;
		case R.id.time://时间设置对话框
			timeDialog();
			break;
		// datepickact may return early on a rejected year, but the dialog is dismissed either way.
		case R.id.date_okbtn:
			datepickact();
			pdialog.dismiss();
			break;
		case R.id.time_okbtn:
			timepickact();
			ptdialog.dismiss();
			break;
		case R.id.date_exitbtn:
			pdialog.dismiss();
			break;
		case R.id.time_exitbtn:
			ptdialog.dismiss();
			break;
		case R.id.main_remind2:
			Intent intent = new Intent(curact, History.class);
			startActivity(intent);
			break;
		}
		
		
	}
};
	
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_roadmap);

        locwv = (WebView) findViewById(R.id.locwebView);
        locwv.getSettings().setJavaScriptEnabled(true);

        timebtn_back=(Button)findViewById(R.id.time_backbtn);
		enter_btn = (Button)findViewById(R.id.date_enterbtn);
		date_tv=(TextView)findViewById(R.id.date);
		time_tv=(TextView)findViewById(R.id.time);
		main_remind2=(ImageButton)findViewById(R.id.main_remind2);
		
		timebtn_back.setOnTouchListener(tls);
		Calendar calendar = Calendar.getInstance();
		int cyear = calendar.get(java.util.Calendar.YEAR);
		int cmonth = calendar.get(java.util.Calendar.MONTH);
		// Calendar.MONTH is zero-based, so January reads 0 and is shown as 1.
		cmonth++;
		int cdate = calendar.get(java.util.Calendar.DATE);
		int ohour = calendar.get(java.util.Calendar.HOUR_OF_DAY); 
		int omin = calendar.get(java.util.Calendar.MINUTE); 
		date_tv.setText(cyear+"-"+cmonth+"-"+cdate);
		// Only the minute is zero-padded: 9 h 5 min shows as "9:05", not "09:05".
		if(omin>=10)
		time_tv.setText(ohour+":"+omin);
		else
			time_tv.setText(ohour+":0"+omin);
		
		timebtn_back.setOnClickListener(bcl);
		enter_btn.setOnClickListener(bcl);
		date_tv.setOnClickListener(bcl);
		time_tv.setOnClickListener(bcl);
		main_remind2.setOnClickListener(bcl);
		
		// Loads the page and requests the summary once at start, using whatever window BorrowData
		// already holds.
		reloadwebview();
    }

    private void init()
    {
        locwv = (WebView) findViewById(R.id.locwebView);
        
        // Loads the page with only the device id, without start or end parameters.
        locwv.loadUrl("https://server.example:8080/app/index.php/Home/Index/roadmap?devid="+application.userid);

        //Web视图
        locwv.setWebViewClient(new WebViewClient(){
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }
        });
    }
    
    public void dateDialog()
	{
		int createdlg_id = R.layout.datesel;
		pdialog = new Dialog(curact);
		// requestWindowFeature has to come before setContentView, because Android refuses window
		// features once content is added.
		pdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		pdialog.setContentView(createdlg_id);
		pdialog.show();
		// The buttons exist only after setContentView; they route back to bcl, which dismisses
		// pdialog.
		Button ok_btn = (Button)pdialog.findViewById(R.id.date_okbtn);
		ok_btn.setOnClickListener(bcl);
		Button exit_btn = (Button)pdialog.findViewById(R.id.date_exitbtn);
		exit_btn.setOnClickListener(bcl);
		

	}
    
	public void timeDialog()
	{
		int createdlg_id = R.layout.timesel;
		
		ptdialog = new Dialog(curact);
		ptdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ptdialog.setContentView(createdlg_id);
		
		ptdialog.show();
		Button ok_btn = (Button)ptdialog.findViewById(R.id.time_okbtn);
		ok_btn.setOnClickListener(bcl);
		Button exit_btn = (Button)ptdialog.findViewById(R.id.time_exitbtn);
		exit_btn.setOnClickListener(bcl);

		TimePicker tp = (TimePicker)ptdialog.findViewById(R.id.timePicker);
		// The listener keeps selhour and selminute in step with the picker, but timepickact reads
		// the picker itself.
		tp.setIs24HourView(true);
		tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				selhour=hourOfDay;
				selminute=minute;
			}
			
		});
	}
	
	public void datepickact()
	{
		// The picker is looked up in pdialog, so dateDialog must have run first.
		DatePicker dp = (DatePicker)pdialog.findViewById(R.id.datePicker);
		int year = dp.getYear();
		int mon = dp.getMonth();
		int day = dp.getDayOfMonth();
		Calendar calendar = Calendar.getInstance();
		int cyear = calendar.get(java.util.Calendar.YEAR);
		int cmonth = calendar.get(java.util.Calendar.MONTH);
		int cdate = calendar.get(java.util.Calendar.DATE);
		// DatePicker months are zero-based like Calendar's, hence the increment.
		mon++;
		// Only the year is checked. A later year shows a toast and leaves the label unchanged,
		// while a later month or day in the current year is accepted.
		if(year>cyear)
		{
			Toast.makeText(curact, "时间日期超出范围", 3).show();
			return;
		}
			
		date_tv.setText(year+"-"+mon+"-"+day);
	}
	
	public void timepickact()
	{
		TimePicker dp = (TimePicker)ptdialog.findViewById(R.id.timePicker);
		int hour = dp.getCurrentHour();
		int minute = dp.getCurrentMinute();
		// Example: hour 7, minute 3 shows "7:03".
		if(minute>=10)
			time_tv.setText(hour+":"+minute);
			else
				time_tv.setText(hour+":0"+minute);
	}
	
	public void reloadwebview()
	{
		  locwv = (WebView) findViewById(R.id.locwebView);
		  BorrowData bd=BorrowData.getInstance();
		  // The URL carries the device id and the BorrowData start and end values as query
		  // parameters.
		  String curl="https://server.example:8080/app/index.php/Home/Orange2/roadmap?devid="+
		             application.userid+"&start="+bd.start+"&end="+bd.end;
		  Log.d("AABBCC", curl);
	      locwv.loadUrl(curl);

	    //Web视图
	      locwv.setWebViewClient(new WebViewClient(){
	            public boolean shouldOverrideUrlLoading(WebView view, String url)
	            {
	                view.loadUrl(url);
	                return true;
	            }
	        });
	      
	      // The summary request starts right after the page load begins, and the two complete
	      // independently.
	      doPost();
	}
	
	public String doPost() 
	{
		BorrowData bd=BorrowData.getInstance();
		String ss="https://server.example:8080/app/index.php/Home/Orange2/roadmapinfo?devid="+application.userid+"&start="+bd.start+"&end="+bd.end;
		Log.d("aabbcc",ss);
		
		// Uses the queue held by the application object; Volley delivers both listeners on the
		// main thread, so they can update views directly.
		RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
		StringRequest stringRequest = new StringRequest(Request.Method.GET, ss, new Response.Listener<String>(){

			@Override
			public void onResponse(String response) {
				Log.d("aabbcc", "response -> " + response);
				JSONObject myJsonObject;
				try {
					myJsonObject = new JSONObject(response);
		              int status = myJsonObject.getInt("status");
		        	  if(status==1){
		        		  // Example: long 15000 gives disl 15.0, shown as "15.00km". With end
		        		  // minus start equal to 1800 the cost is "0.50h" and the speed 15.0 / 0.5
		        		  // gives "30.00km/h".
		        		  Double disl=myJsonObject.getDouble("long")/1000;
		        		  
		        		  SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		        		  BorrowData bd=BorrowData.getInstance();
		        		  // The seconds value is multiplied by 1000 for Date's milliseconds and
		        		  // formatted in the device's default time zone.
		        		  String starts=df.format(new Date((long)bd.start*1000));
		        		  TextView starttv=(TextView)curact.findViewById(R.id.roadstart); 
		        		  starttv.setText(starts);
		        		  
		        		  TextView costtv=(TextView)curact.findViewById(R.id.roadcost);
		        		  String costst=String.format("%3.2fh", (float)(bd.end-bd.start)/3600);
		        		  costtv.setText(costst);
		        		  
		        		  TextView longtv=(TextView)curact.findViewById(R.id.roaddis);
		        		  longtv.setText(String.format("%3.2fkm", disl));
		        		  
		        		  TextView sptv=(TextView)curact.findViewById(R.id.roadspeed);
		        		  // When end equals start the divisor is 0, and the float division gives
		        		  // Infinity or NaN rather than throwing; that value then appears in the
		        		  // text.
		        		  sptv.setText(String.format("%3.2fkm/h", disl/((float)(bd.end-bd.start)/3600)));
		        	  }
		        	  else{
		        		  // Any status other than 1 shows this toast. The catch below shows the
		        		  // same toast for a reply that is not JSON or lacks a field.
		        		  Toast toast = Toast.makeText(curact, "获取轨迹信息失败",3);
		  				  toast.show();	
		        	  }
		           } catch (JSONException e) {
		           	Toast.makeText(curact, "获取轨迹信息失败", 3).show();
		           }
			}
		},new Response.ErrorListener() {
            
	         @Override
	         public void onErrorResponse(VolleyError error) {
	        	 // Transport and HTTP errors are only logged, and the summary views keep their
	        	 // previous text.
	        	 Log.e("aabbcc", error.getMessage(), error);
	         }
	      }){
	    	  
	    	  @Override
	    	  protected Map<String,String> getParams(){
	    		  Map<String,String> map = new HashMap<String,String>();
	    		  map.put("devid", ""+application.userid);
	    		  return map;
	    	  }
	      };
	      
		 requestQueue.add(stringRequest);
	     // The constant return says nothing about the request, whose outcome arrives later in the
	     // listeners.
	     return "123";
	}


}
