/*
 * Collects a borrower's name and mobile number and posts them as a new borrow record, together
 * with the client id and the device id, start time and end time held in BorrowData. The submit
 * button checks its inputs in order: an empty mobile, then an empty name, then a device id of 0.
 * Each failed check shows a toast and stops. Only when all pass does doPostlend send the request.
 * The outcome is reported by toast and the screen stays open.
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

public class Borrow02 extends BaseAct {
    Activity curact;
    EditText usernamev,mobilev;
    TextView term;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_borrow02);
        curact= this;
        usernamev = (EditText)findViewById(R.id.input_name);
        mobilev = (EditText)findViewById(R.id.input_mobile);

        Button backbtn = (Button)findViewById(R.id.time_backbtn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                curact.finish();
            }
        });
        term = (TextView)findViewById(R.id.term);
        term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the Term screen on top of this one; the entered fields are kept while it
                // is shown.
                Intent intent=new Intent(curact,Term.class);
                startActivity(intent);
            }
        });



        Button enterbtn   = (Button)findViewById(R.id.button_login);
        enterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = usernamev.getText().toString();
                String mobile = mobilev.getText().toString();
                if(mobile.isEmpty()){
                    Toast toast = Toast.makeText(curact,"手机号码为空",3);
                    toast.show();
                }else if(username.isEmpty()){
                    Toast toast = Toast.makeText(curact,"姓名为空",3);
                    toast.show();
                }else if(BorrowData.getInstance().devid==0){
                    Toast toast = Toast.makeText(curact,"设备未激活",3);
                    toast.show();
                }else{

                    doPostlend(username,mobile);
                }
            }
        });
    }
    /**
     * Sends the new record, and the status field of the JSON reply picks the success or the
     * failure toast. A parse error or a network error produces only a log line. The returned
     * string is a constant, not the server reply.
     */
    public String doPostlend(String username,String mobile)
    {
        RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://tbox.example:8080/app/index.php/Home/Orange2/lendcartoclient",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("aabbcc", "response -> " + response);

                        try {
                            JSONObject myJsonObject = new JSONObject(response);
                            int status = myJsonObject.getInt("status");
                            if(status ==1){
                                Toast toast = Toast.makeText(curact,"新增借车信息成功",3);
                                toast.show();
                            }
                            else{
                                Toast toast = Toast.makeText(curact,"新增借车信息失败",3);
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
            //在这里设置需要post的参数
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("devid", ""+BorrowData.getInstance().devid);
                map.put("mobile",mobile);
                map.put("clientid",""+application.clientid);
                map.put("lendtoname",username);
                // start and end are read from the shared BorrowData at send time, so they must be
                // set before the button is pressed; unset fields go out as 0.
                map.put("start",""+BorrowData.getInstance().start);
                map.put("end", ""+BorrowData.getInstance().end);

                Log.e("aabbcc", "username:"+username+"  mobile:"+mobile);
                return map;
            }
        };
        requestQueue.add(stringRequest);
        return "123";
    }

    View.OnClickListener bcl =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            curact.finish();
        }
    };


}
