/*
 * Collects either a mail address or a mobile number for password recovery and passes it on to the
 * Pwdprotect screen. Two tappable rows switch the mode field between 0 for mail and 1 for mobile,
 * swapping their icons and which input row is visible. The enter button copies mode and both
 * inputs into the application-wide forgetInfo object, then opens the next screen only when the
 * input for the current mode is filled. doPostusername and doPost each send one value to a server
 * endpoint through the shared Volley queue and report the JSON status with a toast.
 */
package com.albelio.orange;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class Forget extends Activity {

    CtrApp application;
    Activity curact;
    /**
     * Selected recovery channel: 0 means the mail input is shown, 1 the mobile input; it stays at
     * 0, the mail channel, until a row is tapped.
     */
    int mode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (CtrApp)getApplication();

        setContentView(R.layout.act_forget);

        EditText mobile = (EditText)findViewById(R.id.input_mobile);

        curact = this;

        Button enterbtn = (Button)findViewById(R.id.button_enter);
        enterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the shared isLocked flag on every tap, before any input is checked.
                application.isLocked = false;

                // Both fields are read fresh on each tap, so the text of the hidden field is
                // stored as well.
                EditText inputmobile = (EditText) findViewById(R.id.input_mobile);
                String mobile = inputmobile.getText().toString();
                EditText inputmail = (EditText) findViewById(R.id.input_mail);
                String mail = inputmail.getText().toString();

                // Written before validation, so forgetInfo holds the latest input even when the
                // tap is rejected for an empty field.
                application.forgetInfo.mode = mode;
                application.forgetInfo.mail = mail;
                application.forgetInfo.mobile = mobile;

                // Only the field for the current mode must be non-empty; for example with mode 1
                // an empty mail box is accepted as long as a mobile number is typed. Both paths
                // open Pwdprotect with an Intent that carries no extras; the entered values stay
                // on application.forgetInfo.
                if(mode==1) {
                    if (mobile.isEmpty()) {
                        Toast.makeText(curact, "手机号码未输入", 3).show();
                    } else {
                        Intent mainIntent = new Intent(Forget.this,Pwdprotect.class);
                        Forget.this.startActivity(mainIntent);
                    }
                } else if (mode ==0) {
                    if(mail.isEmpty()) {
                        Toast.makeText(curact, "邮箱地址未输入", 3).show();
                    } else {
                        Intent mainIntent = new Intent(Forget.this,Pwdprotect.class);
                        Forget.this.startActivity(mainIntent);
                    }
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

        // The four rows are final so the click listeners below can capture them.
        final LinearLayout forgetmly = (LinearLayout)findViewById(R.id.forgetmailly);
        final LinearLayout forgetply = (LinearLayout)findViewById(R.id.forgetmobilely);
        final LinearLayout inputmly = (LinearLayout)findViewById(R.id.inputmailly);
        final LinearLayout inputply = (LinearLayout)findViewById(R.id.inputmobilely);

        forgetmly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects mail: the mail icon takes its second drawable and the mobile icon its
                // first, the mail input becomes visible and the mobile input invisible, which
                // keeps its space in the layout.
                forgetmly.findViewById(R.id.mailimg).setBackgroundResource(R.drawable.forget_mailbox02);
                forgetply.findViewById(R.id.mobileimg).setBackgroundResource(R.drawable.forget_number01);
                inputmly.setVisibility(View.VISIBLE);
                inputply.setVisibility(View.INVISIBLE);
                mode = 0;
            }
        });

        forgetply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror image of the mail row: swaps the icons the other way, shows the mobile
                // input and sets mode to 1.
                forgetply.findViewById(R.id.mobileimg).setBackgroundResource(R.drawable.forget_number02);
                forgetmly.findViewById(R.id.mailimg).setBackgroundResource(R.drawable.forget_mailbox01);
                inputmly.setVisibility(View.INVISIBLE);
                inputply.setVisibility(View.VISIBLE);
                mode = 1;
            }
        });

    }

    /**
     * Posts the address as useremail to its endpoint; the constant return value carries no result,
     * which arrives later in the listeners.
     */
    public String doPostusername(String email) {
        // Copied into a final local so the anonymous getParams override can capture it.
        final String usernamemail = email;
        // Instantiate the RequestQueue.

        RequestQueue queue = ((CtrApp)getApplication()).queue;

        String url ="https://api.orange.example:8080/app/index.php/Home/Index/usernamemail";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("aabbcc", "response -> "+response);
                        // 解析JSON
                        try {
                            JSONObject result = new JSONObject(response);
                            int resultduan = result.getInt("status");
                            // Status 1 shows a confirmation toast, any other status a message
                            // about the address; a reply that is not JSON with an integer status
                            // is dropped without any message.
                            if(resultduan==1) {
                                Toast mytoast = Toast.makeText(curact, "请求已上报", 3);
                                mytoast.show();
                            } else {
                                Toast mytoast = Toast.makeText(curact, "邮箱地址未绑定", 3);
                                mytoast.show();
                            }
                        } catch (JSONException ex) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged; the user sees no toast on this path.
                Log.e("aabbcc", error.getMessage(), error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("useremail", usernamemail);
                return params;
            }
        };

        queue.add(stringRequest);
        return "123";
    }

    /**
     * Same request pattern as doPostusername, sending the number under the mobile key to a
     * different endpoint and showing a number-specific message for a status other than 1.
     */
    public String doPost(final String mobile) {
        // Instantiate the RequestQueue.

        RequestQueue queue = ((CtrApp)getApplication()).queue;

        String url ="https://api.orange.example:8080/app/index.php/Home/Index/forget";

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
                                Toast mytoast = Toast.makeText(curact, "请求已上报", 3);
                                mytoast.show();
                            } else {
                                Toast mytoast = Toast.makeText(curact, "手机号码未绑定", 3);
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
