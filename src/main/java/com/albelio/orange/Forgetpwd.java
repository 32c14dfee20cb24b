/*
 * Checks a mobile number and the verification code sent for it, then moves on to Forgetpwd2. The
 * verify button calls the static getverify to request a code and starts a 120-second countdown
 * driven by runnable on handler, keeping the button disabled until it ends. The enter button sends
 * number and code to doPost. On a status of 1 the pair is stored on the application object and in
 * forgetInfo, this screen closes and Forgetpwd2 opens.
 */
package com.albelio.orange;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

public class Forgetpwd extends Activity {

    CtrApp application;
    Activity curact;
    Button verifybtn;
    /**
     * Seconds left before another code may be requested; runnable lowers it once per second.
     */
    int count=0;
    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread and
     * may change the button.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (CtrApp)getApplication();

        setContentView(R.layout.act_forgerpwd);

        curact = this;

        Button enterbtn = (Button)findViewById(R.id.button_enter);
        enterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.isLocked = false;

                EditText inputmobile = (EditText) findViewById(R.id.input_mobile);
                String mobile = inputmobile.getText().toString();
                EditText inputvcode = (EditText) findViewById(R.id.input_verifycode);
                String vcode = inputvcode.getText().toString();

                // Both fields must be non-empty; otherwise a toast is shown and no request is
                // made.
                if(mobile.isEmpty() || vcode.isEmpty()) {
                    Toast.makeText(curact,"手机号码或验证码未输入",3).show();
                } else {
                    doPost(mobile, vcode);
                }
            }
        });

        Button exitbtn = (Button)findViewById(R.id.time_backbtn);
        exitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curact.finish();
            }
        });
        
        verifybtn = (Button)findViewById(R.id.button_verify);
        verifybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("aabbcc","123456");

                EditText inputmobile = (EditText) findViewById(R.id.input_mobile);
                String mobile = inputmobile.getText().toString();

                if(mobile.isEmpty()) {
                    Toast.makeText(curact,"请输入车主手机号码",3).show();
                } else {
                    // The button is disabled right after the request is queued, so further taps
                    // cannot start a second countdown; the server reply is not awaited.
                    getverify(curact, mobile);
                    verifybtn.setEnabled(false);
                    verifybtn.setBackgroundColor(0xffaaaaaa);
                    verifybtn.setText("120秒后获取");
                    // Worked example: count starts at 120 and each tick lowers it and reposts, so
                    // the label runs from 119 down to 0, and the tick after 0 re-enables the
                    // button, about 121 seconds after the tap.
                    count = 120;
                    handler.postDelayed(runnable, 1000);
                }

            }
        });
    }

    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            // Each run either decrements and reschedules itself one second later, or, once count
            // is 0, restores the button's drawable, text and enabled state and stops rescheduling.
            if(count>0) {
                count = count-1;
                verifybtn.setText( count+"秒后获取");
                handler.postDelayed(this, 1000);
            } else {
                verifybtn.setEnabled(true);
                verifybtn.setBackgroundResource(R.drawable.verify);
                verifybtn.setText("获得验证码");
                handler.removeCallbacks(this);
            }
        }
    };

    /**
     * Sends the number and code as the form fields mobile and verifycode; the returned constant
     * does not reflect the server's answer.
     */
    public String doPost(final String mobile, final String vcode) {
        // Instantiate the RequestQueue.

        RequestQueue queue = ((CtrApp)getApplication()).queue;

        String url ="https://api.orange.example:8080/app/index.php/Home/Index/clientforgetverify";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("aabbcc", "response -> "+response);
                        // 解析JSON
                        try {
                            JSONObject result = new JSONObject(response);
                            int resultduan = result.getInt("status");
                            if(resultduan==1) {
                                // Forgetpwd1 reads forgetmobile from the application object;
                                // forgetInfo receives the same pair a few lines below.
                                application.forgetmobile = mobile;
                                application.forgetvcode = vcode;
                                // finish only schedules this activity to close, so the lines after
                                // it still run and startActivity uses this activity as context.
                                curact.finish();

                                application.forgetInfo.mobile = mobile;
                                application.forgetInfo.vcode = vcode;
                                Intent intent = new Intent(curact, Forgetpwd2.class);
                                startActivity(intent);
                            } else {
                                Toast mytoast = Toast.makeText(curact, "手机号码不正确或验证码错误！", 3);
                                mytoast.show();
                            }
                        } catch (JSONException ex) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are shown to the user and also logged.
                Toast mytoast = Toast.makeText(curact, "网络错误", 3);
                mytoast.show();
                Log.e("aabbcc", error.getMessage(), error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", mobile);
                params.put("verifycode", vcode);
                return params;
            }
        };

        queue.add(stringRequest);
        return "123";
    }

    /**
     * Static so other screens can request a code by passing their own activity, as Forgetpwd1
     * does; the activity supplies both the application's queue and the toast context. Only a
     * status other than 1 produces a toast: success is silent, unparseable replies are dropped and
     * network errors are only logged.
     */
    public static String getverify(final Activity curact, final String mobile) {
        // Instantiate the RequestQueue.

        RequestQueue queue = ((CtrApp)curact.getApplication()).queue;

        String url ="https://api.orange.example:8080/app/index.php/Home/Orange2/pwdgetvcode";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("aabbcc", "response -> "+response);
                        // 解析JSON
                        try {
                            JSONObject result = new JSONObject(response);
                            int resultduan = result.getInt("status");
                            if(resultduan!=1) {
                                Toast mytoast = Toast.makeText(curact, "获得验证码失败", 3);
                                mytoast.show();
                            }

                        } catch (JSONException ex) {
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", mobile);

                return params;
            }
        };
        queue.add(stringRequest);
        return "123";
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
