/*
 * Shows the borrow records for the current device and client as a list of inflated rows, and lets
 * the user add or delete them. onCreate fetches the records through getcarboroowinfo, which stores
 * the server's array in lendArr and hands rendering to updatelist. When the Borrow02 screen,
 * opened with request code 1, closes, the same fetch runs again. Each row's toggle copies its
 * record's lendto into the shared lendto field, and switching a toggle off then calls
 * delcarboroowinfo, which posts that value and refetches on success.
 */
package com.albelio.orange;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Borrow01 extends BaseAct {
    Button add_car;
    LinearLayout carrootly;
    Activity curact;
    /**
     * Borrower id from the most recent toggle change; delcarboroowinfo sends it, so it always
     * refers to whichever row was touched last.
     */
    int lendto;
    /**
     * Last record array from the server, or null when the fetch reported a status other than 1;
     * updatelist renders no rows while it is null.
     */
    JSONArray lendArr = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_borrow01);
        curact= this;
        Button backbtn = (Button)findViewById(R.id.time_backbtn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                curact.finish();
            }
        });

        add_car = (Button)findViewById(R.id.add_car);
        add_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(curact,Borrow02.class);
                // Request code 1 is the one onActivityResult matches to reload the list after the
                // add screen closes.
                startActivityForResult(intent,1);
            }
        });
        // Initial load; the list area stays empty until the asynchronous response arrives.
        getcarboroowinfo();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("aabbcc", "onActivityResult");
        // Only the request code is checked, so any result code, including a cancelled add screen,
        // refreshes the list.
        switch (requestCode) {
            case 1:
                    getcarboroowinfo();
                break;

        }
    }
    void updatelist() {
        carrootly = (LinearLayout) findViewById(R.id.carrootly);
        // Old rows are cleared at once, but new ones are added only after the delay below, so the
        // area is briefly empty on each refresh.
        carrootly.removeAllViews();

        // Row building is deferred by 500 ms on the main thread, and it reads lendArr when it
        // runs, not when it is posted.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                if(lendArr==null)
                    return;
                int len = lendArr.length();
                Log.d("aabbcc", "Carman onActivityResult!" + len);
                for (int i = 0; i < len; i++) {
                    LayoutInflater inflater = getLayoutInflater();
                    // Inflated without a parent and attached later by addView; the tag records the
                    // row's index in lendArr.
                    final View view = inflater.inflate(R.layout.borrowitem, null);
                    view.setTag(new Integer(i));
                    TextView carnov = (TextView) view.findViewById(R.id.carno);
                    TextView namev = (TextView) view.findViewById(R.id.borrow_name);
                    TextView mobilev  = (TextView) view.findViewById(R.id.borrow_phone);
                    TextView starttimev= (TextView) view.findViewById(R.id.borrow_start);
                    TextView endtimev  = (TextView) view.findViewById(R.id.borrow_last);
                    // The same car number fills every row, because careditindex does not depend on
                    // i.
                    String carno = application.clientcar.get(application.careditindex).carno;
                    carnov.setText(carno);

                    String mobile = null,name = null;
                    long starttime,endtime;
                    // A missing key or a non-numeric time jumps to the catch, which leaves that
                    // row's remaining fields at their layout defaults; the row itself is still
                    // added.
                    try {
                        JSONObject item = lendArr.getJSONObject(i);
                        mobile = item.getString("mobile");
                        name = item.getString("lendtoname");
                        starttime  = item.getInt("starttime");
                        endtime = item.getInt("endtime");
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        // Times arrive in seconds and are scaled to milliseconds, e.g. 86400
                        // becomes 86400000, one day after the epoch. Because endtime is a long,
                        // the product is computed in long. Formatting uses the device's default
                        // time zone.
                        Date d1 = new Date(1000*endtime);
                        String t1 =format.format(d1);
                        endtimev.setText(t1);
                        Date d2 = new Date(1000*starttime);
                        String t2 =format.format(d2);
                        starttimev.setText(t2);
                        mobilev.setText(mobile);
                        namev.setText(name);

                        Log.d("abc", "endtime  "+endtime+"  name:"+name+"  mobile:"+mobile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ToggleButton sw = (ToggleButton) view.findViewById(R.id.passwordsw);

                    // The toggle carries its row index so the listener can look up the matching
                    // record in lendArr.
                    sw.setTag(new Integer(i));
                    sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                            // Both branches store the record's lendto; only turning the toggle off
                            // goes on to delete the record.
                            if(ischecked){
                                Log.d("aabbcc","tag:"+compoundButton.getTag());
                                Integer  pos = (Integer) compoundButton.getTag();
                                int inx = pos.intValue();
                                try{
                                    JSONObject item = lendArr.getJSONObject(inx);
                                    lendto  = item.getInt("lendto");
                                    Log.d("aabbcc","lendto"+ lendto);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }

                            else{
                                Log.d("aabbcc",""+compoundButton.getTag());
                                Log.d("aabbcc","tag:"+compoundButton.getTag());
                                Integer  pos = (Integer) compoundButton.getTag();
                                int inx = pos.intValue();
                                try{
                                    JSONObject item = lendArr.getJSONObject(inx);
                                    lendto  = item.getInt("lendto");
                                    Log.d("aabbcc","lendto"+ lendto);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // Runs after lendto is assigned so the delete request names this
                                // row's borrower; if the lookup threw, the previously stored value
                                // is sent instead.
                                delcarboroowinfo();
                            }
                        }
                    });
                   carrootly.addView(view);

                }

            }
        }, 500);
    }
    /**
     * Posts the device id from BorrowData and the client id. On status 1 it stores the data array
     * and redraws; on any other status it clears lendArr and redraws an empty list. The returned
     * string is a constant and says nothing about the request, whose result arrives later on the
     * response callback.
     */
    public String getcarboroowinfo()
    {
        RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://tbox.example:8080/app/index.php/Home/Orange2/clientlendcarget",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("aabbcc", "response -> " + response);

                        try {
                            // Unparseable JSON or a missing status field is swallowed by the empty
                            // catch, leaving lendArr and the displayed rows unchanged.
                            JSONObject myJsonObject = new JSONObject(response);
                            int status = myJsonObject.getInt("status");
                            if(status==1) {
                                JSONArray data = myJsonObject.getJSONArray("data");
                                int len = data.length();
                                Log.d("aabbcc", "len:"+len);
                                lendArr = data;
                                updatelist();
                            }else{
                                    lendArr=null;
                                    updatelist();
                            }



                        } catch (JSONException e) {
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged; the displayed list stays as it was.
                Log.e("aabbcc", error.getMessage(), error);
            }
        }) {
            //在这里设置需要post的参数
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so these values are read
                // at send time.
                Map<String, String> map = new HashMap<String, String>();
                map.put("devid", ""+BorrowData.getInstance().devid);
                map.put("clientid",""+application.clientid);
                return map;
            }
        };
        requestQueue.add(stringRequest);
        return "123";
    }

    /**
     * Asks the server to delete the borrow record for lendto under this device and client. On
     * status 1 it reloads the list through getcarboroowinfo and shows a success toast; any other
     * status shows a failure toast. Like the fetch, it returns a constant string.
     */
    public String delcarboroowinfo()
    {
        RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://tbox.example:8080/app/index.php/Home/Orange2//lendcartoclientdel",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("aabbcc", "response -> " + response);

                        try {
                            JSONObject myJsonObject = new JSONObject(response);
                            int status = myJsonObject.getInt("status");
                            if(status ==1){
                                // The reload rebuilds every row, so the switched-off toggle
                                // disappears along with the deleted record.
                                getcarboroowinfo();
                                Toast toast = Toast.makeText(curact,"删除借用信息成功",3);
                                toast.show();
                            }
                            else{
                                Toast toast = Toast.makeText(curact,"获得信息失败",3);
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
                map.put("clientid",""+application.clientid);
                // lendto is read when Volley builds the body, so the value at send time decides
                // which borrower is deleted.
                map.put("lendto",""+lendto);


                return map;
            }
        };
        Log.d("aabbcc", ""+BorrowData.getInstance().devid+ application.clientid+lendto);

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
