/*
 * Account security screen with a back button and a row that asks the server to clear the login
 * lock for the stored mobile number and user name. A second row opens the password change screen,
 * and a toggle controls the app lock flag. The toggle writes application.lockflg and also persists
 * it under "lockflg" in the "login" preferences. The clear request runs asynchronously on the
 * application's shared Volley queue and reports back through a dialog or toast.
 */
package com.albelio.orange;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Safe extends BaseAct {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_safe);
		Button backbtn=(Button)findViewById(R.id.time_backbtn);
		backbtn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {

				curact.finish();
			}
		});
		
		RelativeLayout clearly=(RelativeLayout)findViewById(R.id.clearloginlock);
		clearly.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) 
			{

				doPost(application.clientmobile,application.username);
			}
		});
		
		RelativeLayout safe_enable=(RelativeLayout)findViewById(R.id.safe_enable);
		safe_enable.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
					Intent intent = new Intent(curact, Changepwd.class);
					startActivity(intent);	
			}
		});
		
		ToggleButton sw = (ToggleButton)findViewById(R.id.passwordsw);
		// The initial state is set before the listener is attached, so restoring it does not
		// trigger a preferences write.
		if(application.lockflg>0)
			sw.setChecked(true);
		else
			sw.setChecked(false);
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){  
        	  
            @Override  
            public void onCheckedChanged(CompoundButton buttonView,  
                    boolean isChecked) {  
            	// Stores 1 or 0 rather than a boolean; any positive stored value turns the toggle
            	// on when the screen opens.
            	if(isChecked)
            		 application.lockflg=1;
            	 else
            		 application.lockflg=0;
            	 
            	 SharedPreferences read=getSharedPreferences("login", 0);
                 SharedPreferences.Editor editor = read.edit();
                 editor.putInt("lockflg", application.lockflg);
                 // commit writes synchronously on the UI thread, and its success result is not
                 // checked.
                 editor.commit();
                  
            }  
        });  
		
	}
	
	public String doPost(final String mobile,final String username) 
	{
		RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
		// As a POST, the username and mobile pairs from getParams are sent as the form body.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://server.example:8080/app/index.php/Home/Index/clearlockdirect", new Response.Listener<String>(){

			public void onResponse(String response) {
				Log.d("aabbcc", "response -> " + response);
				JSONObject myJsonObject;
				try {
					// A reply that is not valid JSON, or has no status, is caught below and gives
					// the user no feedback.
					myJsonObject = new JSONObject(response);
	                  int status = myJsonObject.getInt("status");
	        	  
	                  // Status 1 shows a confirmation dialog whose only button just closes it; any
	                  // other status shows a failure toast.
	                  if(status==1){
			    	     AlertDialog.Builder builder=new AlertDialog.Builder(curact);
			    	     builder.setTitle("清除登陆限制");
			    	     builder.setMessage("清除登陆限制成功");
			    	     builder.setPositiveButton("是",new DialogInterface.OnClickListener() {
				
			    	     public void onClick(DialogInterface dialog, int which) {
			    	     }
			    	     });
			    	  builder.show();
	                  }
	                  else{
	                	  Toast toast = Toast.makeText(curact, "清除登陆帐号限制失败",3);
	      				  toast.show();				  
	                  }
		 
	                  
	               } catch (JSONException e) {
	               }
			}
		},new Response.ErrorListener() {
	         @Override
	         public void onErrorResponse(VolleyError error) {
	        	 // Transport errors are only logged.
	        	 Log.e("aabbcc", error.getMessage(), error); 
	         }
	     })
		{
	    	  @Override
	    	  protected Map<String,String> getParams(){
	    		  Map<String,String> map = new HashMap<String,String>();
	    		  map.put("username", username);
	    		  map.put("mobile",mobile);
	    		  return map;
	    	  }
	      };
	      
		 requestQueue.add(stringRequest);
		 return "123";
	     
	} 
}
