/*
 * Displays one traffic violation record in a set of text views. onCreate binds the views, makes
 * both the return button and the top back button finish the screen, and then calls updateinfo.
 * updateinfo reads the record list and selected index from the IllegalData singleton. doPost is a
 * separate path that fetches the violation list from the server for application.userid and shows
 * either the first record or an empty-result dialog.
 */
package com.albelio.orange;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IllegalRecord extends BaseAct {

    TextView illegal_money,illegal_time,illegal_add,illegal_reason,illegal_code,illegal_attribution,illegal_state,illegal_points;
    Button button_return;
    Activity curact;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_illegal_record);
        illegal_money = (TextView) findViewById(R.id.illegal_money);
        illegal_time= (TextView) findViewById(R.id.illegal_time);
        illegal_add= (TextView) findViewById(R.id.illegal_add);
        illegal_reason= (TextView) findViewById(R.id.illegal_reason);
        illegal_code= (TextView) findViewById(R.id.illegal_code);
        illegal_attribution= (TextView) findViewById(R.id.illegal_attribution);
        illegal_state= (TextView) findViewById(R.id.illegal_state);
        illegal_points= (TextView) findViewById(R.id.illegal_points);
        button_return= (Button) findViewById(R.id.button_return);
        button_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curact.finish();
            }
        });
        curact=this;
        // This top button with id time_backbtn behaves the same as button_return: both finish the
        // screen.
        Button enterbtn = (Button)findViewById(R.id.time_backbtn);
        enterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curact.finish();
            }
        });
        // Runs after all views are bound, because updateinfo writes into them synchronously.
        updateinfo();
    }

    /**
     * Follows the same request pattern as the other screens: a GET on the shared CtrApp queue with
     * the user id as the last path segment. The return value is fixed, and the outcome arrives
     * asynchronously in the listeners.
     */
    public  String doPost(){

        RequestQueue requestQueue = ((CtrApp)getApplication()).queue;

        String toqur="https://server.example:8080/app/index.php/Home/Orange2/weizhangquery/devid/";
        toqur+=application.userid;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                toqur,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("aabbcc", "response -> " + response);
                        JSONObject myJsonObject;
                        try {
                            myJsonObject = new JSONObject(response);
                            int value1 =myJsonObject.getInt("status");


                            // Unlike the car-info and position endpoints, this one signals success
                            // with status 0. Any other status is treated as an invalid plate, VIN
                            // or engine number and shows a toast.
                            if(value1==0) {
                              JSONObject resultobject = myJsonObject.getJSONObject("result");
                              JSONArray rlist = resultobject.getJSONArray("list");
                                Log.d("aabbcc", "rlist:" +rlist);
                              // An empty list shows a dialog titled violation query with the
                              // message no violation record. Both buttons just dismiss it, and the
                              // record fields keep their previous text.
                              if(rlist==null||rlist.length()==0){
                                  AlertDialog.Builder builder = new AlertDialog.Builder(curact);
                                  builder.setTitle("违章查询");
                                  builder.setMessage("无违章记录");

                                  builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int which) {

                                          return;
                                      }
                                  });

                                  builder.setNegativeButton("否", null);
                                  builder.show();
                              }
                                else{
                                  // Only the first record of a non-empty list is shown, e.g. a
                                  // list of three entries displays entry 0 and ignores the other
                                  // two.
                                  JSONObject obedit = rlist.getJSONObject(0);
                                  illegal_money.setText(obedit.getString("price"));
                                  illegal_time.setText(obedit.getString("time"));
                                  illegal_add.setText(obedit.getString("address"));
                                  illegal_reason.setText(obedit.getString("content"));
                                  illegal_code.setText(obedit.getString("legalnum"));
                                  illegal_points.setText(obedit.getString("score"));
                              }

                            }else
                            {
                                Toast mToast = Toast.makeText(curact, "车牌或车架或发动机号不合法！", 3);
                                mToast.show();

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
                return map;
            }
        };

        requestQueue.add(stringRequest);

        return "123";
    }
    /**
     * Reads the shared data array and index rather than fetching anything. If the array is null,
     * the index is outside 0..length-1 or a key is missing, the exception is caught and printed.
     * Fields set before the failure remain, e.g. a record lacking address still shows its price
     * and time.
     */
    void updateinfo(){
        JSONArray rlist = IllegalData.getInstance().data;
        int inx = IllegalData.getInstance().inx;
        try {
            JSONObject obedit = rlist.getJSONObject(inx);
            illegal_money.setText(obedit.getString("price"));
            illegal_time.setText(obedit.getString("time"));
            illegal_add.setText(obedit.getString("address"));
            illegal_reason.setText(obedit.getString("content"));
            illegal_code.setText(obedit.getString("legalnum"));
            illegal_points.setText(obedit.getString("score"));
        }
        catch (Exception e){

            e.printStackTrace();
        }

    }
}
