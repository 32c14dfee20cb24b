/*
 * Traffic-violation list for the current user's device: onCreate sets up the buttons and list,
 * then doPost GETs the weizhangquery endpoint with the user id in the path. A reply with status 0
 * stores result.list in the IllegalData singleton and attaches MyAdapter, which reads rows
 * straight from that array. The reply's time, in seconds, appears as the query time in a toast.
 * Tapping a row records its position in IllegalData.inx and opens IllegalRecord, so IllegalData is
 * the shared state linking the request, the adapter and the detail screen.
 */
package com.albelio.orange;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class IllegalList extends BaseAct {
    ListView listv;
    Activity curact;
    Button button_return;
    
    TextView illegal_time;
    TextView illegal_state;
    TextView illegal_attribution;
    TextView illegal_points;
    TextView illegal_money;
    TextView illegal_reason;
    TextView illegal_code;
    TextView illegal_add;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_illegal_list);
        button_return = (Button)findViewById(R.id.button_return);
        // curact is assigned only further down, which works because these listeners read it when
        // clicked, after onCreate has finished.
        button_return.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				curact.finish();
			}
		});
        
        listv = (ListView)findViewById(R.id.listView);
        listv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // The row index goes through the singleton rather than intent extras and indexes
                // the same data array the adapter shows.
                IllegalData.getInstance().inx = position;
                startActivity(new android.content.Intent(curact, IllegalRecord.class));
            }
        });
        
        curact = this;
        // A second back button, time_backbtn, also closes the screen.
        Button enterbtn = (Button)findViewById(R.id.time_backbtn);

        enterbtn.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                curact.finish();
            }

        });

        doPost();


        
        
    }
    public String doPost() {


        RequestQueue requestQueue = ((CtrApp)getApplication()).queue;


      

        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                "https://server.example:8080/aoduo/index.php/Home/Orange2/weizhangquery/devid/"+application.userid,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("aabbcc", "违章查询response -> " + response);
                        



                        try {
                            JSONObject myJsonObject = new JSONObject(response);

                            int value1 = myJsonObject.getInt("status");
                            // time is read before status, so a reply without an integer time ends
                            // in the empty catch even when status is nonzero, and no toast
                            // appears.
                            long timev  = myJsonObject.getInt("time");
                            // Here status 0 means success, unlike the status 1 that History
                            // checks.
                            if(value1 == 0)
                            {

                            	// A missing result object or list makes org.json throw
                            	// JSONException, which the empty catch takes, so the screen stays
                            	// empty.
                            	JSONArray rlist = myJsonObject.getJSONObject("result").getJSONArray("list");

                            	// Stored before the adapter is created because MyAdapter.getCount
                            	// reads this array.
                            	IllegalData.getInstance().data = rlist;

                            	Log.d("aabbcc", "rlist:" + rlist);

                                // An empty list shows a dialog whose button closes the screen; the
                                // code still carries on, attaching an empty adapter and showing
                                // the query-time toast.
                                if(rlist == null || rlist.length()==0)
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(curact);
                                    builder.setTitle("违章查询");
                                    builder.setMessage("无违章记录");
                                    builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {// 退出按钮
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            curact.finish();
                                        }
                                    });
                                    builder.show();
                                }

                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                // Seconds to milliseconds; e.g. time 60 becomes 60,000 ms,
                                // formatted as yyyy-MM-dd HH:mm:ss in the device's time zone.
                                Date d11 = new Date((long)timev *1000);
                                String t1 = format.format(d11);


                                listv.setAdapter(new MyAdapter(curact));
                                Toast toast=Toast.makeText(curact, "查询时间 "+ t1, 3);
                                toast.show();
                                

                                
                            }
                            else
                            {
                            	// Any nonzero status shows a toast saying the plate, frame or
                            	// engine number is invalid, and the list stays as it was.
                            	Toast toast=Toast.makeText(curact, "车牌或车架或发动机号不合法！",3);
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
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }


        };
        requestQueue.add(stringRequest);
        return "123";
    }

    
    /**
     * Adapter with no copy of the data: every call reads IllegalData.getInstance().data, so that
     * must be set before the adapter is attached, as doPost does.
     */
    public class MyAdapter extends BaseAdapter{

        private LayoutInflater inflater;
        public MyAdapter(Context c) {
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return IllegalData.getInstance().data.length();
        }


        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            // Each row is inflated fresh; the recycled view passed in arg1 is not reused.
            View myView =  inflater.inflate(R.layout.listitem_illegal, null);
            int ht = myView.getHeight();

            TextView illconv = (TextView)myView.findViewById(R.id.illcontent);
            TextView illtimev = (TextView)myView.findViewById(R.id.illegal_time);
            TextView illmonv = (TextView)myView.findViewById(R.id.illegal_money);
            TextView illreasonv = (TextView)myView.findViewById(R.id.illegal_reason);
            TextView illpoiv = (TextView)myView.findViewById(R.id.illegal_points);
            
            
            // Fields fill in order, with address shown in illcontent; the first missing key
            // throws, leaving that view and the ones after it with their layout text, and the
            // exception is only printed.
            try {
            	JSONObject item = IllegalData.getInstance().data.getJSONObject(arg0);
				illconv.setText(item.getString("address"));
				illtimev.setText(item.getString("time"));
				illmonv.setText(item.getString("price"));
				illreasonv.setText(item.getString("content"));
				illpoiv.setText(item.getString("score"));
			} catch (Exception e) {
				e.printStackTrace();
			}
            


            return myView;
        }

    }
}
