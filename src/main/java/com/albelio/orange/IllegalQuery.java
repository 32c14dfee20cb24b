/*
 * Shows the vehicle's registration details on a query screen. onCreate binds three text fields and
 * two buttons, then immediately calls doPost. doPost sends a Volley GET for application.userid
 * and, when the JSON status is 1, fills the plate, VIN and engine number fields from the nested
 * carinfo object. The query button only opens IllegalList and passes none of the displayed values
 * with it.
 */
package com.albelio.orange;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

public class IllegalQuery extends BaseAct {

    Activity curact;
    TextView query_carnumber,query_codenumber,query_enginenumber;
    Button button_login;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_illegal_query);
        query_carnumber = (TextView) findViewById(R.id.query_carnumber);
        query_codenumber= (TextView) findViewById(R.id.query_codenumber);
        query_enginenumber= (TextView) findViewById(R.id.query_enginenumber);
        button_login= (Button) findViewById(R.id.button_login);
        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // curact is assigned below this listener, but it is read only when the button is
               // clicked, after onCreate has returned, so it is already set by then.
               Intent itt = new Intent(curact,IllegalList.class);
                startActivity(itt);
            }
        });
        curact = this;
        Button backbtn = (Button) findViewById(R.id.time_backbtn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             curact.finish();
            }
        });
        doPost();
    }



    /**
     * Returns a fixed string whatever the outcome. The request runs on the shared CtrApp queue and
     * its result arrives later in the listeners, so the text views must be bound before this is
     * called, as onCreate does.
     */
    public  String doPost(){

        RequestQueue requestQueue = ((CtrApp)getApplication()).queue;

        String toqur="https://server.example:8080/app/index.php/Home/Orange2/carinfoget/devid/";
        // The user id becomes the last path segment, e.g. id 42 gives .../carinfoget/devid/42.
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


                           // Any other status leaves the fields unchanged. A malformed body or
                           // missing key throws JSONException, which is swallowed, so fields set
                           // before the failure keep their new text.
                           if(value1==1) {
                             JSONObject carinfoobject = myJsonObject.getJSONObject("carinfo");
                               query_carnumber.setText(carinfoobject.getString("carno"));
                               query_codenumber.setText(carinfoobject.getString("vincode"));
                               query_enginenumber.setText(carinfoobject.getString("engineno"));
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
}
