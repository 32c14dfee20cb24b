/*
 * Shows the vehicle's last known position. A JavaScript-enabled WebView loads a server map page
 * for application.userid, while doPost asks the server for the time and address of the last
 * recorded position and writes them under the map. The touch and click listeners are shared
 * objects that switch on the view id, and onCreate attaches them only to the back button, so its
 * click finishes the screen.
 */
package com.albelio.orange;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocMap extends BaseAct {
    /**
     * 最后坐标的日期
     */
    TextView datetv;
    /**
     * 最后坐标地址
     */
    TextView addrtv;
    private WebView locwv;
    /**
     * 触摸的
     */
    View.OnTouchListener tls = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Drawable tt = v.getBackground();

            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                tt.setAlpha(55);
                v.setBackground(tt);
            }else if(event.getAction() == MotionEvent.ACTION_UP){

                tt.setAlpha(255);
                v.setBackground(tt);
            }

            return false;
        }
    };
    /**
     * 点击的
     */
    View.OnClickListener bcl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){

                case R.id.time_addbtn:{
                    Intent timeaddint = new Intent(curact,TimeAddAct.class);
                    startActivity(timeaddint);
                    break;
                }
                case R.id.time_backbtn:{
                    curact.finish();
                    break;
                }

                default:break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.act_locmap);
        locwv = (WebView) findViewById(R.id.locwebView);
        // JavaScript is enabled before init loads the page, so the map's scripts run on the first
        // load.
        locwv.getSettings().setJavaScriptEnabled(true); // 支持js
        init();

        timebtn_back = (Button)findViewById(R.id.time_backbtn);
        timebtn_back.setOnTouchListener(tls);
        timebtn_back.setOnClickListener(bcl);
        datetv = (TextView) findViewById(R.id.last_date);
        addrtv = (TextView) findViewById(R.id.last_addr);

        // datetv and addrtv are bound before this call so the asynchronous response has views to
        // fill.
        doPost();
    }
    private void init() {
        locwv = (WebView) findViewById(R.id.locwebView);
        // The user id is sent as the devid query parameter, e.g. id 42 gives posmap?devid=42.
        locwv.loadUrl("https://server.example:8080/app/index.php/Home/Index/posmap?devid="+application.userid);
        // 如果不设置WebViewClient，请求会跳转系统浏览器
        locwv.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 所有跳转都在当前WebView中加载
                view.loadUrl(url);
                return true;
            }
        });
    }
    /**
     * Unlike the other screens' requests, this one is a POST with devid in the form body from
     * getParams. Status 1 carries the time and data fields, shown as date and address. Any other
     * status or a JSON error leaves the text views unchanged.
     */
    public  String doPost(){

        RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
        String toqur="https://server.example:8080/app/index.php/Home/Orange2/getlastpos";

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                toqur,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("aabbcc", "response -> " + response);
                        JSONObject myJsonObject;
                        try {
                            myJsonObject = new JSONObject(response);
                             int value1 =myJsonObject.getInt("status");
                            if(value1==1) {
                                String time_str =myJsonObject.getString("time");
                                String data_str =myJsonObject.getString("data");
                                datetv.setText(time_str);
                                addrtv.setText(data_str);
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
                map.put("devid",""+application.userid);
                return map;
            }
        };

        requestQueue.add(stringRequest);

        return "123";
    }


}
