/*
 * Password-recovery step that checks a security question. On creation it asks the server for the
 * question tied to application.forgetInfo.mobile and shows it. When the user submits an answer,
 * doPost sends the mobile number and the answer. On status 1 it stores both on the shared
 * application object, closes this screen and opens Forgetpwd2; otherwise it shows a toast. Both
 * requests use the application's Volley queue and handle replies asynchronously in their
 * listeners.
 */
package com.albelio.orange;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

public class Pwdforget extends Activity {

    Activity curact;
    /**
     * Shared application object that supplies forgetInfo (mobile and mode) and receives
     * forgetmobile and forgetvcode for the next screen.
     */
    CtrApp application;
    int mode=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application= (CtrApp) getApplication();
        setContentView(R.layout.act_forgerpwd2_1);
        final EditText pwdansweret=(EditText)findViewById(R.id.input_answer);
        curact = this;
        Button enterbtn=(Button)findViewById(R.id.button_enter);
        enterbtn.setText("下一步");
        enterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap clears the lock flag and copies the recovery mode before the answer is
                // sent. The answer is posted without being checked locally, so an empty string
                // still goes to the server.
                application.isLocked=false;
                mode=application.forgetInfo.mode;
                String pwdanswer=pwdansweret.getText().toString();
                doPost(application.forgetInfo.mobile,pwdanswer);
            }
        });
        Button exitbtn=(Button)findViewById(R.id.time_backbtn);
        exitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curact.finish();
            }
        });
        Log.d("aabbcc",""+application.forgetInfo.mobile);
        // The question is fetched right away, so the screen shows it once the reply arrives. Until
        // then text_question keeps whatever the layout defines.
        doPostpwdquest(application.forgetInfo.mobile,"");


    }
    /**
     * Posts only the "mobile" field. On status 1 it reads "quest" from the JSON and writes it into
     * the question view. Another status shows a failure toast, and a network error is only logged.
     * The returned string is a constant, available before the reply.
     */
    public String doPostpwdquest(final String mobile, final String username) {
        RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://server.example:8080/app/index.php/Home/Index/pwdprotectquest",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("aabbcc", "response -> " + response);
                        try {
                            JSONObject myJsonObject = new JSONObject(response);
                            int status = myJsonObject.getInt("status");
                            if (status == 1) {
                                //获取密保问题成功
                                String pwdquest=myJsonObject.getString("quest");

                                Log.d("aabbcc", "response -> " + pwdquest);

                                // The lookup runs inside the callback on this activity, so the
                                // view must still exist in the current layout when the reply
                                // arrives.
                                TextView pwdansweret=(TextView)findViewById(R.id.text_question);

                                pwdansweret.setText(pwdquest);
                            } else {
                                // 判断获取密保失败
                                Toast toast = Toast.makeText(curact, "获取密保问题失败", 3);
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
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("mobile", mobile);
                return map;
            }
        };
        requestQueue.add(stringRequest);
        return "123";
    }

    /**
     * Posts "pwdanswer" and "mobile". The server decides whether the answer is correct through the
     * "status" field of its JSON reply, and a malformed reply is swallowed by the empty catch.
     */
    public String doPost(final String mobile,final String answer) {
        Log.d("aabbcc",mobile);
        RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://server.example:8080/app/index.php/Home/Orange2/pwdprotectanswer",

            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("aabbcc", "response -> " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            //密保答案正确
                            application.forgetmobile = mobile;
                            application.forgetvcode = answer;
                            // finish only schedules the close, so startActivity on the following
                            // lines still runs from this activity's context.
                            curact.finish();
                            Intent intent = new Intent(curact,Forgetpwd2.class);
                            startActivity(intent);

                        } else {
                            // 密保答案错误
                            Toast toast = Toast.makeText(curact, "密保答案不正确", 3);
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
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("pwdanswer", answer);
                map.put("mobile", mobile);
                return map;
            }
        };
        requestQueue.add(stringRequest);
        return "123";
    }
    @Override
    protected void onResume(){
        super.onResume();
    }
}
