/*
 * Binds a device by ccid straight away, without the heartbeat wait that Band uses, and reuses the
 * act_band layout. Pressing enter sends the ccid field's text to the server through doPost. On
 * status 1 the returned device id becomes userid and is written as the car number with brand index
 * 0 and to the login preferences, and then the screen closes. Other outcomes show a toast or only
 * reset queryid.
 */
package com.albelio.orange;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class BandAdmin extends Activity{

	Activity curact;
	CtrApp application;
	/**
	 * Holds the ccid text from the latest press.
	 */
	public String mmobile;
	public String mdevid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
   		application = ((CtrApp)getApplication());
        setContentView(R.layout.act_band);
	    EditText edt = (EditText)findViewById(R.id.input_mobile); 
		curact = this; 
        Button enterbtn = (Button)findViewById(R.id.button_enter);	
    	enterbtn.setOnClickListener(new OnClickListener() {
    	    public void onClick(View v) {
				application.isLocked = false;
    			// Text from input_devmobile is the ccid and is passed as the second argument; the
    			// devid text is passed too, but the request sends only ccid and clientid.
    			EditText inputdevid = (EditText)findViewById(R.id.input_devid);
    			EditText inputmobile = (EditText)findViewById(R.id.input_devmobile);
    			String mobile = inputmobile.getText().toString();
    			String devid = inputdevid.getText().toString();
    			mmobile = mobile;
    			doPost(devid,mobile);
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
				// Request code 1 ties the scanned code to onActivityResult.
				startActivityForResult(openCameraIntent, 1);
    	    }
    	});
    }
    
	/**
	 * Titleless dialog showing the drawable as its background; a tap outside closes it.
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
	 * Queues the query on the shared Volley queue and returns immediately. The returned string is
	 * a constant, so the outcome arrives only in the listeners.
	 */
	public String doPost(final String devid,final String ccid){

		// 实例化  
	    RequestQueue requestQueue = ((CtrApp)getApplication()).queue; 
	    final String url="https://tbox.example:8080/svc/index.php/Home/Index/clientccidquery";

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
		                    	Toast toast=Toast.makeText(curact, "绑定成功", 3);
								toast.show();
								// The server's devid becomes userid, and carno is saved as its
								// decimal text, e.g. devid 57 stores "57". Brand index is fixed at
								// 0.
								application.userid = myJsonObject.getInt("devid");	
								SharedPreferences settings = getSharedPreferences("carinfo",0);
								SharedPreferences.Editor editor = settings.edit();
								editor.putString("carno", application.userid+"");
								editor.putInt("brandinx", 0);
								editor.commit();
								SharedPreferences sharedata = getSharedPreferences("login",0);		
								SharedPreferences.Editor editor11 = sharedata.edit();	
								// Saved under login so the device id is restored with the login
								// data.
								editor11.putInt("devid", application.userid);
								editor11.commit();
								curact.finish();
		                    }else{
		 					    // Any status other than 1 shows one generic failure message.
		 					    Toast toast=Toast.makeText(curact, "绑定设备失败", 3);
								toast.show();
								application.queryid = 0;
		                    }	                    
	                    }catch(org.json.JSONException ex) {
		 					// For an unparseable body, queryid is cleared and nothing is shown;
		 					// network errors below do the same after logging.
		 					application.queryid = 0;
	                    }
	                }
	            },new Response.ErrorListener() {//如果接口请求失败的话返回的数据
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                    Log.e("aabbcc", error.getMessage(), error);
	 					application.queryid = 0;
	                }
	            }){    

	        @Override    
	        protected Map<String, String> getParams() {    
	            // Built when Volley sends the request, with only ccid and clientid in the body.
	            Map<String, String> map = new HashMap<String, String>();   
	            map.put("ccid", ccid);    
	            map.put("clientid", ""+application.clientid);    
	            return map;    
	        }    
	    };     
	    requestQueue.add(stringRequest);        
       	return "123";  
	    
	}

}
