/*
 * Second verification screen that reuses the mobile number kept in application.forgetmobile: it
 * asks for a user name and a code, checks the code with the server and moves on to Forgetpwd2. The
 * countdown on the resend button starts as soon as the screen is created. A tap on that button
 * requests a new code through Forgetpwd.getverify and restarts the same 120-second wait. runnable,
 * handler and count work as in Forgetpwd, differing only in labels.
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

public class Forgetpwd1 extends Activity {

    CtrApp application;
    Activity curact;
    Button verifybtn;
    int count=0;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (CtrApp)getApplication();

        setContentView(R.layout.act_forgetpwd1);

        curact = this;

        Button exitbtn = (Button)findViewById(R.id.time_backbtn);
        exitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curact.finish();
            }
        });

        Button button_enter = (Button)findViewById(R.id.button_next);
        button_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText inputusername = (EditText) findViewById(R.id.input_username);
                String username = inputusername.getText().toString();
                EditText inputverifycode = (EditText) findViewById(R.id.input_verifycode);
                String vcode = inputverifycode.getText().toString();

                // The user name is stored in forgetInfo but is not sent with the request.
                application.forgetInfo.username = username;

                // The code is sent as typed, with no empty check, so an empty box still produces a
                // request.
                doPost(vcode);
            }
        });

        verifybtn = (Button)findViewById(R.id.button_verify);
        verifybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resends to the number saved in application.forgetmobile, not to anything typed
                // on this screen.
                Forgetpwd.getverify(curact, application.forgetmobile);
                verifybtn.setEnabled(false);
                verifybtn.setBackgroundColor(0xffaaaaaa);
                // The resource text shows only until the first tick replaces it with the remaining
                // seconds.
                verifybtn.setText(R.string.title_huoqu);
                count = 120;
                handler.postDelayed(runnable, 1000);
            }
        });

        // Starts the wait on entry with the button disabled; unlike a tap, the grey background and
        // initial label are not set, so the first visible change comes after one second.
        count = 120;
        verifybtn.setEnabled(false);
        handler.postDelayed(runnable, 1000);
    }

    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            // Each tick lowers count and reschedules; at 0 the button is re-enabled with the
            // verify drawable and a resend label, about 121 seconds after the countdown starts.
            if(count>0) {
                count = count-1;
                verifybtn.setText( count+"秒后重新获取");
                handler.postDelayed(this, 1000);
            } else {
                verifybtn.setEnabled(true);
                verifybtn.setBackgroundResource(R.drawable.verify);
                verifybtn.setText("重新获得验证码");
                handler.removeCallbacks(this);
            }
        }
    };

    public String doPost(final String vcode) {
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
                                // Only the code is stored on success, since the number is already
                                // on the application object; finish does not stop the method, so
                                // Forgetpwd2 is still started.
                                application.forgetvcode = vcode;
                                curact.finish();
                                Intent intent = new Intent(curact, Forgetpwd2.class);
                                startActivity(intent);
                            } else {
                                Toast mytoast = Toast.makeText(curact, "验证码不正确", 3);
                                mytoast.show();
                            }
                        } catch (JSONException ex) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast mytoast = Toast.makeText(curact, "网络错误", 3);
                mytoast.show();
                Log.e("aabbcc", error.getMessage(), error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The number is read from application.forgetmobile at the moment Volley builds the
                // body, paired with the code passed in.
                params.put("mobile", application.forgetmobile);
                params.put("verifycode", vcode);
                return params;
            }
        };

        queue.add(stringRequest);
        return "123";
    }

}
