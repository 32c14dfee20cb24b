/*
 * Runs a two-step server request screen: the user types a mobile number and username, taps the
 * verify button to have a code requested, then submits all three fields to a second endpoint. Both
 * requests go through the Volley queue held by the CtrApp application, and each reports its
 * outcome with a toast or a dialog. While the countdown runs, the verify button is locked and
 * shows the seconds left; a Handler and the shared count field drive it, so a new code cannot be
 * requested until the countdown ends. A successful submit shows a dialog whose button finishes the
 * activity.
 */
package com.albelio.orange;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class Clear extends Activity {
    CtrApp application;
    /**
     * Kept so the anonymous listeners and Volley callbacks can build toasts and dialogs against
     * this activity and finish it.
     */
    Activity curact;
    Button verifybtn;

    /**
     * Seconds left before the verify button is re-enabled; the verify click sets it to 120 and the
     * runnable decrements it on the main thread.
     */
    int count = 0;
    /**
     * Created while the activity's field initialisers run, which is on the main thread, so the
     * runnable can update views directly.
     */
    Handler handler = new Handler();

    // Counts down the verify button once per second until it can be used again
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Starting from 120, the label steps through 119, 118 and on down to 0, one tick per
            // second; the tick that finds count already at 0 restores the button, so the lock
            // lasts about 121 seconds.
            if(count>0) {
                count--;
                verifybtn.setText(count+"秒后获取");
                handler.postDelayed(this, 1000);
            }
            else{
                verifybtn.setEnabled(true);
                verifybtn.setBackgroundResource(R.drawable.verify);
                verifybtn.setText("获得验证码");
                // No further post is made on this path, so the chain stops here; removing
                // callbacks also drops any pending copy still queued.
                handler.removeCallbacks(this);
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (CtrApp)getApplication();
        setContentView(R.layout.act_clear);
        EditText text = (EditText) findViewById(R.id.input_mobile);

        curact = this;
        final Button enterbtn = (Button) findViewById(R.id.button_post);
        enterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText inputmobile = (EditText) findViewById(R.id.input_mobile);
                String mobile = inputmobile.getText().toString();
                EditText inputusername = (EditText) findViewById(R.id.input_username);
                String username = inputusername.getText().toString();
                EditText inputverify = (EditText) findViewById(R.id.input_verify);
                String verify = inputverify.getText().toString();

                // Mobile and username are both required; the verification code may be empty and is
                // sent as typed.
                if(mobile.isEmpty() || username.isEmpty()){
                    Toast toast = Toast.makeText(curact, "关键字段为空", 3);
                    toast.show();
                    return;
                }
                doPostcommit(mobile, username, verify);
            }
        });
        verifybtn = (Button) findViewById(R.id.button_verify);
        verifybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText inputmobile = (EditText) findViewById(R.id.input_mobile);
                String mobile = inputmobile.getText().toString();
                EditText inputusername = (EditText) findViewById(R.id.input_username);
                String username = inputusername.getText().toString();

                if(mobile.isEmpty() || username.isEmpty()){
                    Toast toast = Toast.makeText(curact, "关键字段为空", 3);
                    toast.show();
                    return;
                }
                // Disabling the button before posting the runnable keeps a second tap from
                // starting another countdown chain on the same count.
                verifybtn.setEnabled(false);
                verifybtn.setBackgroundColor(0xffaaaaaa);
                verifybtn.setText("120秒后获取");
                count = 120;
                // The first tick fires one second from now, and the request is sent right away,
                // independent of the countdown.
                handler.postDelayed(runnable, 1000);
                doPost(mobile, username);
            }
        });
        Button exitbtn = (Button) findViewById(R.id.time_backbtn);
        exitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curact.finish();
            }
        });
    }

    /**
     * Posts username and mobile to request a code. The outcome arrives later on the listener, so
     * the returned string is a fixed value and says nothing about success.
     */
    public String doPost(final String mobile, final String username){

        RequestQueue requestQueue = ((CtrApp)getApplication()).queue;

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://tbox.example:8080/app/index.php/Home/Index/clearlockcode",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("aabbcc", "response -> " + response);
                        JSONObject myJsonObject;
                        try {
                            myJsonObject = new JSONObject(response);

                            int value1 = myJsonObject.getInt("status");
                            // Status 1 means the server accepted the request. Any other status, or
                            // a body that is not JSON with an integer status, gives the failure
                            // toast.
                            if(value1==1){
                                Toast toast = Toast.makeText(curact, "请求已上报", 3);
                                toast.show();
                            }
                            else{
                                Toast toast = Toast.makeText(curact, "获取验证码失败", 3);
                                toast.show();
                            }

                        } catch (JSONException e) {
                            Toast.makeText(curact, "获取验证码失败", 3).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors are only logged; the user sees no message and
                        // the countdown keeps running.
                        Log.e("aabbcc", error.getMessage(), error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("username", username);
                map.put("mobile", mobile);
                return map;
            }
        };

        requestQueue.add(stringRequest);

        return "123";
    }

    /**
     * Sends mobile, username and the entered code, and returns a fixed string at once. Only a
     * response status of 1 counts as success.
     */
    public String doPostcommit(final String mobile, final String username, final String vcode){

        RequestQueue requestQueue = ((CtrApp)getApplication()).queue;

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://tbox.example:8080/app/index.php/Home/Index/clearlockdirect",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("aabbcc", "response -> " + response);
                        JSONObject myJsonObject;
                        try {
                            myJsonObject = new JSONObject(response);

                            int value1 = myJsonObject.getInt("status");
                            if(value1==1){
                                // The dialog's single button finishes the activity; if the dialog
                                // is closed any other way, the screen stays open.
                                AlertDialog.Builder builder = new AlertDialog.Builder(curact);
                                builder.setTitle("确认");
                                builder.setMessage("清除登陆限制成功");
                                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        curact.finish();
                                    };
                                });
                                builder.show();
                            }
                            else{
                                Toast toast = Toast.makeText(curact, "获取验证码失败", 3);
                                toast.show();
                            }

                        } catch (JSONException e) {
                            Toast.makeText(curact, "获取验证码失败", 3).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("aabbcc", error.getMessage(), error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("vcode", vcode);
                map.put("username", username);
                map.put("mobile", mobile);
                return map;
            }
        };

        requestQueue.add(stringRequest);

        return "123";
    }



    /**
     * Only defers to the superclass; the countdown state is left untouched on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
