/*
 * Loads the car records for the current client from the server and stores them in the
 * application-wide clientcar list. The constructor keeps the context and its CtrApp; doPost queues
 * a Volley POST, and the response listener later rebuilds the list on success. Callers see the new
 * data only after the response arrives, not when doPost returns.
 */
package com.albelio.orange;

import android.content.Context;
import android.util.Log;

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

public class ClientCar {
    public Context context;
    CtrApp app;
    public ClientCar(Context ct){
        context = ct;
        // The application object supplies the shared request queue, the client id sent to the
        // server and the list that receives the results.
        app=(CtrApp)(ct.getApplicationContext());
    }

    /**
     * Returns a fixed string immediately while the request completes later. The request body
     * carries app.clientid, which is read when Volley builds the body.
     */
    public String doPost(final String clientid) {
        String surl = "https://tbox.example:8080/app/index.php/Home/Orange2/clientcarget";

        RequestQueue requestQueue = ((CtrApp)context.getApplicationContext()).queue;

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                surl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("aabbcc", "response -> " + response);
                        JSONObject myJsonObject;
                        try {
                            myJsonObject = new JSONObject(response);
                            int value1 = myJsonObject.getInt("status");
                            if (value1 == 1) {
                                // The list is emptied only on status 1, so other statuses and
                                // errors leave the previous records in place. A JSONException
                                // partway through the loop leaves just the items parsed so far.
                                app.clientcar.clear();
                                JSONArray data = myJsonObject.getJSONArray("data");
                                int len = data.length();
                                Log.d("aabbcc", "len:" + Integer.toString(len));
                                for(int i=0; i<len; i++){
                                    JSONObject item = data.getJSONObject(i);
                                    ClientCarItem citem = new ClientCarItem();
                                    // The arguments follow init's order, with devid before brand;
                                    // the JSON keys carbrand and carmode fill brand and mode.
                                    citem.init(item.getInt("id"), item.getInt("clientid"),
                                            item.getInt("devid"), item.getInt("carbrand"), item.getString("carno"),
                                            item.getString("engineno"), item.getString("vincode"), item.getString("buytime"),
                                            item.getString("certime"), item.getString("baotime"), item.getString("mobile"),
                                            item.getString("carmode"), item.getInt("type"));
                                    app.clientcar.add(citem);
                                }

                            }
                        } catch (JSONException e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged, and the list keeps its old contents.
                        Log.e("aabbcc", error.getMessage(), error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("clientid", "" + app.clientid);
                return map;
            }
        };

        requestQueue.add(stringRequest);

        return "123";
    }
}
