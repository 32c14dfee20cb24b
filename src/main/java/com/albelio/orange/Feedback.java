/*
 * Lets the user type a suggestion and send it to the server as a form POST, closing the screen
 * once the server reports success. onCreate gives the back button a touch listener for press
 * feedback and a click listener that finishes the activity. The enter button hands non-empty text
 * to doPost, which queues a Volley string request whose response listener parses the JSON reply
 * and branches on its status field.
 */
package com.albelio.orange;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends BaseAct {

    EditText sugedit;
    /**
     * Gives press feedback by dimming the view's own background drawable to alpha 55 of 255 on
     * touch-down and restoring full opacity on touch-up; returning false leaves the event
     * unconsumed so the click listener still fires.
     */
    View.OnTouchListener tls = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Drawable tt = v.getBackground();
            if(event.getAction()==MotionEvent.ACTION_DOWN) {
                tt.setAlpha(55);
                v.setBackground(tt);
            } else if(event.getAction()==MotionEvent.ACTION_UP) {
                tt.setAlpha(255);
                v.setBackground(tt);
            }
            return false;
        }
    };
    View.OnClickListener bcl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on view id so one listener instance can serve several buttons; the back
            // case closes the activity held in curact.
            switch (v.getId()){
                case R.id.time_backbtn:
                    curact.finish();
                    break;
                case R.id.time_addbtn: {
                    Intent intent = new Intent(curact, TimeAddAct.class);
                    startActivity(intent);
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback);


        timebtn_back = (Button)findViewById(R.id.time_backbtn);
        timebtn_back.setOnTouchListener(tls);
        timebtn_back.setOnClickListener(bcl);

        sugedit = (EditText)findViewById(R.id.suggestedit);

        Button enter_btn = (Button)findViewById(R.id.button_enter);
        enter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input sends nothing and shows no message; any non-empty text, even only
                // spaces, is posted as typed.
                if(sugedit.getText().length()>0) {
                    doPost(sugedit.getText().toString());
                }
            }
        });

    }

    public String doPost(final String suggest) {
        // Instantiate the RequestQueue.

        String url0 = "https://api.orange.example:8080/app/index.php/Home/Index/clientsuggest";
        String url = url0;

        RequestQueue queue = ((CtrApp)getApplication()).queue;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("aabbcc", "response -> "+response);
                        // 解析JSON
                        try {
                            // The reply must be a JSON object with an integer status: 1 shows a
                            // success toast and closes the screen, any other value shows a failure
                            // toast and keeps the text. A reply without such JSON is only logged.
                            JSONObject result = new JSONObject(response);
                            int resultduan = result.getInt("status");
                            if(resultduan==1) {
                                Toast mytoast = Toast.makeText(Feedback.this, "建议提交成功", 3);
                                mytoast.show();
                                Feedback.this.finish();
                            } else {
                                Toast mytoast = Toast.makeText(Feedback.this, "建议提交失败", 3);
                                mytoast.show();
                            }
                        } catch (JSONException ex) {
                            Log.e("aabbcc", ex.getMessage(), ex);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("aabbcc", error.getMessage(), error);
                Toast toast = Toast.makeText(Feedback.this, "网络错误", 3);
                toast.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams while building the POST body, so both values go out
                // form-encoded; adding an empty string turns clientid into text.
                params.put("clientid", application.clientid+"");
                params.put("suggest", suggest);
                return params;
            }
        };
        // Sets a 6000 ms timeout, one retry and a backoff multiplier of 1.0, so the retry may wait
        // 6000 + 6000 × 1.0 = 12000 ms before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(6000,1,1.0f));
        queue.add(stringRequest);

        // The outcome arrives later on the listeners, so this constant says nothing about it.
        return "123";
    }

}
