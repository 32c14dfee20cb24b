/*
 * Final step of a password reset: the screen takes a new password twice and, when both entries
 * match, POSTs it to the clientforgetpwd endpoint together with a verification code and mobile
 * number read from the shared CtrApp object. The request runs on the application's Volley queue,
 * so the result arrives later in the listeners. Status 1 shows a confirmation dialog whose button
 * closes the screen. Any other status or an unparsable reply shows a failure toast, and a
 * transport error shows a network-error toast. CtrApp.forgetvcode and forgetmobile must already
 * hold values before submit.
 */
package com.albelio.orange;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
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

public class Forgetpwd2 extends Activity {
	CtrApp application;
	Activity curact;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (CtrApp)getApplication();
		setContentView(R.layout.act_forgetpwd2);
		// Kept so the anonymous listeners below can reach the activity, since this inside them
		// refers to the listener.
		curact = this;

		Button exitbtn = (Button)findViewById(R.id.time_backbtn);
		exitbtn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				curact.finish();
			}
		});		
		Button button_enter = (Button)findViewById(R.id.button_submit);		
		button_enter.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				EditText inputpassword = (EditText)findViewById(R.id.input_password);
				String pwd = inputpassword.getText().toString();
				EditText inputpassword1 = (EditText)findViewById(R.id.input_password1);
				String pwd1 = inputpassword1.getText().toString();
				
				// Plain string equality, so two empty fields also match and an empty password is
				// sent; on a mismatch nothing is posted and a toast reports that the entries
				// differ.
				if(pwd.equals(pwd1)==true){
					doPost(pwd);
				}else{
					Toast toast=Toast.makeText(curact, "两次密码不一致", 3);
					toast.show();					
					return;
				}
			}
		});	
	}
	/**
	 * Queues the request and returns at once with a fixed string; the outcome is handled only in
	 * the listeners below, which Volley runs on the main thread.
	 */
	public String doPost(final String password) {
        RequestQueue requestQueue = ((CtrApp)getApplication()).queue;

        StringRequest stringRequest = new StringRequest(
        		Request.Method.POST,
        		"https://server.example:8080/aoduo/index.php/Home/Index/clientforgetpwd",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("aabbcc", "response -> " + response);
                        
                        try {
                            // A reply that isn't JSON or lacks an integer status throws
                            // JSONException and ends in the same failure toast as a status other
                            // than 1.
                            JSONObject myJsonObject = new JSONObject(response);

                            int value = myJsonObject.getInt("status");
                            if(value==1){
                            	AlertDialog.Builder builder = new AlertDialog.Builder(curact);
                            	builder.setTitle("确认");
                            	builder.setMessage("修改密码成功");
                            	builder.setPositiveButton("是", new DialogInterface.OnClickListener() {// 退出按钮
                            		@Override
                            		public void onClick(DialogInterface dialog, int which) {
                            			// The screen closes only when the user presses the
                            			// dialog's button, so the confirmation stays visible until
                            			// acknowledged.
                            			curact.finish();
                            		}
                            	});
                            	builder.show();
                            	
                            }else{
                            	Toast toast=Toast.makeText(curact, "修改密码失败", 3);
                            	toast.show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(curact, "修改密码失败", 3).show();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	Toast toast=Toast.makeText(curact, "网络错误", 3);
            	toast.show();
                Log.e("aabbcc", error.getMessage(), error);
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("vcode", application.forgetvcode);
                params.put("mobile", application.forgetmobile);
                params.put("password", password);
                return params;
            }


        };
        requestQueue.add(stringRequest);                
        return "123";
    }	
}
