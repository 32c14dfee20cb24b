/*
 * Screen of the reset flow with an answer field: pressing enter copies the typed text into
 * CtrApp.forgetInfo.username, and that click does nothing else. getverify POSTs a mobile number to
 * the verifycode endpoint on the shared Volley queue. A reply whose status is not 1 shows a toast
 * saying the code could not be fetched. A success, an unparsable reply and a transport error give
 * no visible feedback; the transport error is only logged.
 */
package com.albelio.orange;

import android.app.Activity;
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

public class Forgetpwd2_1 extends Activity {
	CtrApp application;
	Activity curact;
	Button verifybtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (CtrApp)getApplication();
		setContentView(R.layout.act_forgerpwd2_1);
		curact = this;

		Button exitbtn = (Button) findViewById(R.id.time_backbtn);
		exitbtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				curact.finish();

			}

		});
		Button button_enter = (Button)findViewById(R.id.button_enter);
		
		button_enter.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				EditText inputanswer = (EditText)findViewById(R.id.input_answer);
				// The text is stored as username on the application object, so it outlives this
				// activity; it isn't checked or trimmed here.
				String username = inputanswer.getText().toString();
				application.forgetInfo.username = username;
			}
		});		
	}
	/**
	 * Returns immediately with a fixed string; the server's answer is seen only by the listener.
	 */
	public String getverify(final String mobile) {

        RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://server.example:8080/aoduo/index.php/Home/Index/verifycode",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {                      
                        Log.d("aabbcc", "response -> " + response);
                        try {
                            JSONObject myJsonObject = new JSONObject(response);
                            int value = myJsonObject.getInt("status");
                            // Only a parsed status other than 1 is reported; JSON errors end in
                            // the empty catch below with no message.
                            if(value != 1){
                            	Toast toast=Toast.makeText(curact,"获得验证码失败",3);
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
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                // The mobile number is captured by the anonymous request and read when Volley
                // builds the POST body.
                params.put("mobile", mobile);
                return params;
            }


        };
        requestQueue.add(stringRequest);                
        return "123";
    }
	@Override
	protected void onResume() {
		super.onResume();
	}	
}
