/*
 * Binds a device, identified by the ccid typed or scanned into the form, to the car currently
 * selected in the shared CtrApp state. Pressing enter sends heartbeats and starts a Timer. When
 * the wait ends, a Handler on the activity's thread dismisses the wait dialog and calls doPost.
 * doPost posts the car id, device id, ccid and client id to the server. On success the returned
 * device id becomes userid and is saved to the login and carinfo preferences, the service end time
 * is requested, and the screen closes; failures reset queryid to 0.
 */
package com.albelio.orange;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Band extends Activity{

	/**
	 * Blocking progress dialog shown during the heartbeat wait; only the handler dismisses it.
	 */
	ProgressDialog MyDialog;
	Activity curact;
	CtrApp application;
	public String mdevid;
	public String mccid;
	/**
	 * Counts timer ticks since enter was pressed; reset to 0 before each new timer so every press
	 * waits the same number of ticks.
	 */
	int loopcnt = 0; 
	int online = 0;
	/**
	 * Heartbeat timer for the current press; the handler cancels it and sets it back to null once
	 * it acts on a message.
	 */
	Timer timer = null;
	TimerTask task;
	/**
	 * Created on the activity's thread, so the Timer thread posts its outcome here instead of
	 * touching the UI itself. Message 1 means the wait finished and starts the bind request;
	 * message 0 reports the device as offline and clears queryid.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Stop the ticks before acting so no further message follows this one.
			timer.cancel();
			timer = null;
			MyDialog.dismiss();
			switch(msg.what)
			{
			case 0:
				Toast toast=Toast.makeText(curact, "设备不在线", 3);
				toast.show();
				application.queryid = 0;
				break;
			case 1:
				doPost(mdevid, mccid);
				break;
			}
		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
   		// The cast requires the application class to be CtrApp; the shared request queue, client
   		// data and ids are all read from it.
   		application = ((CtrApp)getApplication());
        setContentView(R.layout.act_band);
	    EditText edt = (EditText)findViewById(R.id.input_mobile); 
		curact = this; 
        Button enterbtn = (Button)findViewById(R.id.button_enter);	
		// Reads the car at careditindex, so that index must be valid in clientcar when this screen
		// opens.
		Log.d("aabbcc","id:"+application.clientcar.get(application.careditindex).id);
    	enterbtn.setOnClickListener(new OnClickListener() {
    	    public void onClick(View v) {
				application.isLocked = false;
    			EditText inputdevid = (EditText)findViewById(R.id.input_devid);
    			EditText inputmobile = (EditText)findViewById(R.id.input_devmobile);
    			String mobile = inputmobile.getText().toString();
    			String devid = inputdevid.getText().toString();
    			// The field with id input_devmobile holds the ccid; both values go into fields
    			// because the handler later passes them to doPost.
    			mccid = mobile;
    			mdevid = devid;
    			// An empty ccid stops here with a toast, and no heartbeat or request is sent.
    			if(mccid.isEmpty())
    			{
					Toast toast=Toast.makeText(curact, "设备ccid未输入", 3);
					toast.show();
					return;    				
    			}else{
    				application.SendHeartbeat();
    				loopcnt = 0; 
    				timer = new Timer();
    				// First run after 1000 ms, then every 2000 ms. Tick 1 (loopcnt 1) sends a
    				// second heartbeat; tick 2 (loopcnt 2, about 3 s after the press) posts
    				// message 1, so the bind request follows two heartbeats and a wait.
    				timer.schedule(new TimerTask() {
            			public void run() {         			
            				loopcnt ++;
            				if(loopcnt < 2)
            				{
            					application.SendHeartbeat();
            				}else{
            		    		long time = System.currentTimeMillis()/1000;
            		            online = 1;                    	
                                handler.sendEmptyMessage(1);
            				}
            			}
            		},1000,2000);
    				// The first tick is 1 s away, so the dialog is assigned well before the
    				// handler dismisses it.
    				MyDialog = ProgressDialog.show(curact, null, " 正在绑定 ... ", true);   							
    				Log.d("aabbcc",""+application.clientid);
    			}		
    	    }
    	});  
        Button backbtn = (Button)findViewById(R.id.time_backbtn); 
        backbtn.setOnClickListener(new OnClickListener() {
    	    public void onClick(View v) {
    	    	curact.finish();
    	    }
    	}); 
        ImageButton ccidpromptbtn = (ImageButton)findViewById(R.id.ccidprompt);
        ccidpromptbtn.setOnClickListener(new OnClickListener() {
    	    public void onClick(View v) {
				promptImg(R.drawable.qcode_pop);
    	    }
    	});
        ImageButton ccidqscanbtn = (ImageButton)findViewById(R.id.qscanbtn);
        ccidqscanbtn.setOnClickListener(new OnClickListener() {
    	    public void onClick(View v) {
				Intent openCameraIntent = new Intent(curact,MipcaActivityCapture.class);
				// Request code 1 ties the scan result to onActivityResult.
				startActivityForResult(openCameraIntent, 1);
    	    }
    	});
    }
    
	/**
	 * Shows a titleless dialog whose only content is the given drawable; a tap outside closes it.
	 */
	void promptImg(int resid)
	{
		Dialog dialog = new Dialog(this, R.style.Dialog);		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	// 没有标题
		dialog.setContentView(R.layout.promtimg);
		View msgv = (View)dialog.findViewById(R.id.promtimg);
		msgv.setBackgroundResource(resid);
		dialog.setCanceledOnTouchOutside(true); 		
		dialog.show();		
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			switch(requestCode){
			case 1:{
					if(resultCode == RESULT_OK){
						Bundle bundle = data.getExtras();
		    			EditText inputmobile = (EditText)findViewById(R.id.input_devmobile);
						inputmobile.setText(bundle.getString("result"));
					}
				}
				break;
			default:
				break;
			}
	}	
    
	/**
	 * Same dialog style as promptImg, but showing a text message.
	 */
	void promptstring(String promt)
	{
		Dialog dialog = new Dialog(this, R.style.Dialog);		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	// 没有标题
		dialog.setContentView(R.layout.promtmsg);
		TextView msgv = (TextView)dialog.findViewById(R.id.promtmsg);
		msgv.setText(promt);
		dialog.setCanceledOnTouchOutside(true); 		
		dialog.show();		
	}
	
	/**
	 * Queues the bind request on the application's shared Volley queue and returns at once. The
	 * returned string is a constant, so the outcome arrives only through the listeners.
	 */
	public String doPost(final String devid,final String ccid){

	    RequestQueue requestQueue = ((CtrApp)getApplication()).queue; 
	    final String url="https://tbox.example:8080/svc/index.php/Home/Index/clientband";

		StringRequest stringRequest = new StringRequest( 
	            Request.Method.POST, 
	            url,
	            new Response.Listener<String>() {//如果接口请求正常的话返回的数据
	                @Override
	                public void onResponse(String response) {
	                    Log.d("aabbcc","response -> " + response);
	    	
	                    try{
		                    JSONObject myJsonObject=new JSONObject(response);
		                    int value1 = myJsonObject.getInt("status");
		                    // Status 1 means bound; any other status carries an error index into
		                    // errormsg.
		                    if(value1 == 1){
		                    	Toast toast=Toast.makeText(curact, "绑定成功", 3);
								toast.show();
								// queryid briefly holds the new device id. It is copied to userid,
								// and then queryid is cleared to 0.
								application.queryid = myJsonObject.getInt("devid");
								// Prefixes 86 to the stored client mobile, e.g. 123 becomes 86123.
								application.SetMobileNumbernoband("86"+application.clientmobile);				
								application.userid = application.queryid;
								application.queryid = 0;
								// Saving devid under login keeps the bound device id across
								// restarts.
								SharedPreferences.Editor editor11 = getSharedPreferences("login",0).edit();
								editor11.putInt("devid", application.userid);
								editor11.commit();
								SharedPreferences settings = getSharedPreferences("carinfo",0);
								SharedPreferences.Editor editor = settings.edit();
								editor.putString("carno", application.clientcar.get(application.careditindex).carno);
								editor.putInt("brandinx", application.clientcar.get(application.careditindex).brand);
								// The service time request is only queued here; its response comes
								// later on the main thread, after the commit and finish below.
								getservicetime();
								editor.commit();
								// Asks CCar to post with the client id before the screen closes.
								application.CCar.doPost(application.clientid+"");
								curact.finish();
		                    }else{
		                        int error = myJsonObject.getInt("error");
		                        // Error values 0 to 3 select: bind failed, device not found, user
		                        // not found, device already bound.
		                        String[] errormsg = {"绑定设备失败","设备不存在","用户不存在","设备已绑定"};
		 					    Toast toast=Toast.makeText(curact, errormsg[error], 3);
								toast.show();
								application.queryid = 0;
		                    }	                    
	                    }catch(org.json.JSONException ex) {
		 					// For an unparseable body, only queryid is reset and no message is
		 					// shown.
		 					application.queryid = 0;
	                    }
	                }
	            },new Response.ErrorListener() {//如果接口请求失败的话返回的数据
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                    Log.e("aabbcc", error.getMessage(), error);
	 					// Network or server errors are logged and clear queryid with no toast.
	 					application.queryid = 0;
	                }
	            }){    

	        @Override    
	        protected Map<String, String> getParams() {    
	            // Volley calls this while building the form body, so the car id is read when the
	            // request is sent, not when doPost is called.
	            Map<String, String> map = new HashMap<String, String>();   
	            map.put("id", ""+application.clientcar.get(application.careditindex).id);
	            map.put("devid", devid);    
	            map.put("ccid", ccid);    
	            map.put("clientid", ""+application.clientid);    
	            return map;    
	        }    
	    };     
	    requestQueue.add(stringRequest);        
       	return "123";  
	    
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Posts userid and the client mobile to fetch the service end time. On success the value is
	 * stored in servtime and shown, formatted, in the servicetime view.
	 */
	public String getservicetime(){
		// 实例化  
	    RequestQueue requestQueue = ((CtrApp)getApplication()).queue; 
	    final String url="https://tbox.example:8080/svc/index.php/Home/Index/servicetimeget";
	    StringRequest stringRequest = new StringRequest(   
	            Request.Method.POST,   
	            url,   
	            new Response.Listener<String>() {//如果接口请求正常的话返回的数据
	                @Override  
	                public void onResponse(String response) {  
	                    Log.d("aabbcc","response -> " + response);
	                    try{
		                    JSONObject myJsonObject=new JSONObject(response);
		                    int value1 = myJsonObject.getInt("status");
		                    if(value1 == 1){
				                int endtime = myJsonObject.getInt("endtime");
				                application.servtime = endtime;
								TextView carnotx = (TextView)findViewById(R.id.servicetime);
								SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
							    // endtime is in seconds; casting to long before multiplying by
							    // 1000 avoids int overflow, e.g. 2000000000 s becomes
							    // 2000000000000 ms, far past the int limit.
							    Date d1 = new Date((long)endtime*1000);
							    String t1=format.format(d1); 
								carnotx.setText(t1);
		                    }else{
		                      
		 					    // A status other than 1 shows a toast, while a parse error is
		 					    // ignored silently.
		 					    Toast toast=Toast.makeText(curact, "获取服务时间失败", 3);
								toast.show();
		                    }	                    
	                    }catch(org.json.JSONException ex) {

	                    }
	                }    
	            }, new Response.ErrorListener() {//如果接口请求失败的话返回的数据
	                @Override  
	                public void onErrorResponse(VolleyError error) {   
	                    Log.e("aabbcc", error.getMessage(), error);   
	                }   
	            } 
	        ){    
	        @Override    
	        protected Map<String, String> getParams() {    
	            Map<String, String> map = new HashMap<String, String>();   
	            map.put("devid", application.userid+"");    
	            map.put("mobile", application.clientmobile);    
	            return map;    
	        }    
	    };     
	    requestQueue.add(stringRequest);        
       	return "123";  		
	}
}
