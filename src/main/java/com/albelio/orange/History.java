/*
 * Trip history screen for the current user: it fetches the device's traces for one day from the
 * certaindevtrace endpoint and shows each trip's start and end time and address in a list. Tapping
 * a trip opens RoadMap. searchdate, a Unix time in seconds, starts at now and is replaced when the
 * user confirms a date in the picker dialog, and each change runs doPost again. The response fills
 * Histlist, which MyAdapter reads by position, and the list click reads the same list to fill
 * BorrowData. pdialog holds the picker dialog so the shared click listener and datepickact can
 * reach it.
 */
package com.albelio.orange;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class History extends BaseAct {
    Activity curact;
    ListView lsv;
    Dialog pdialog;
    ProgressDialog  MyDialog;
    long searchdate;
    /**
     * Copies the tapped trip's start and end, plus the user id, into the shared BorrowData
     * instance rather than intent extras, then starts RoadMap with a bare intent.
     */
    AdapterView.OnItemClickListener lcls = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d("aabbcc", "pos:" + position + " id:" + id);
           BorrowData bd = BorrowData.getInstance();
            bd.devid = application.userid;
            // position indexes Histlist directly, which works because the adapter shows Histlist
            // in order with one row per element.
            traceitem citem = Histlist.get(position);
            bd.start = citem.start;
            bd.end = citem.end;

            Intent intent = new Intent(curact, RoadMap.class);
            History.this.startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_history);
        curact = this;




        Date cur = new Date(System.currentTimeMillis());//获取当前时间

        // Milliseconds divided by 1000 gives seconds, the unit the URL's date segment takes; e.g.
        // 5,250 ms becomes 5.
        searchdate = cur.getTime()/1000;


        Button enterbtn = (Button)findViewById(R.id.time_backbtn);

        enterbtn.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                curact.finish();
            }

        });

        lsv = (ListView)findViewById(R.id.settinglist);
        lsv.setOnItemClickListener(lcls);

        // The first query runs for the current moment before the date controls are set up.
        doPost();
        ImageButton ibdate = (ImageButton)findViewById(R.id.main_remind2);
        ibdate.setOnClickListener(bcl);
        // Only the date label is set here; searchdate was already set above, so the label and the
        // query agree on today.
        dateNew();
    }
    /**
     * One trip: start and end are Unix times in seconds, since getView multiplies them by 1000,
     * and the addresses are server text shown as-is.
     */
    class traceitem{
        long start;
        long end;
        String startaddr;
        String endaddr;
    }
    public ArrayList<traceitem> Histlist = new ArrayList<traceitem>();


    /**
     * Adapter over Histlist; getItem returns null and getItemId 0 for every row, so the list click
     * indexes Histlist by position instead.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public MyAdapter(Context c) {
            mInflater = LayoutInflater.from(c);

        }
        @Override
        public int getCount() {
            return Histlist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
           
            Log.v("BaseAdapterTest", "getView " + position + " " + convertView);
            // Recycled rows are reused; all four text views are rewritten below, so no text from
            // an earlier row remains.
            if (convertView == null)
                convertView =mInflater.inflate(R.layout.act_history_listitem, null);



            TextView history_starttime = (TextView) convertView.findViewById(R.id.history_starttime);
            TextView history_endtime = (TextView) convertView.findViewById(R.id.history_endtime);
            TextView history_startaddress = (TextView) convertView.findViewById(R.id.history_startaddress);
            TextView history_endaddress= (TextView) convertView.findViewById(R.id.history_endaddress);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            traceitem citem = Histlist.get(position);
            Log.d("aabbcc", "start:" + citem.start + " end:" + citem.end);
           // Seconds to milliseconds, formatted as hour:minute in the device's time zone; e.g.
           // start 3600 becomes 3,600,000 ms, which shows as 01:00 in a UTC zone. The date part is
           // dropped because every row belongs to the one queried day.
           String starts = format.format(new Date(citem.start*1000));
           String ends = format.format(new Date(citem.end*1000));

            history_starttime.setText( starts);
            history_endtime.setText(ends);
            history_startaddress.setText(citem.startaddr);
            history_endaddress.setText(citem.endaddr);


            return convertView;
        }
    }




    public String doPost() {
        // userid and searchdate both go into the URL path through %d, so each must be an integer
        // type or String.format throws.
        String url = String.format("https://server.example:8080/aoduo/index.php/Home/Orange2/certaindevtrace/devid/%d/date/%d",application.userid, searchdate);
        Log.d("aabbcc", url);
        //显示等待提示
        MyDialog = ProgressDialog.show(curact, null,"   正在查询...   ", true);
        // The progress dialog closes after 3000 ms even with no reply, or earlier when the
        // response arrives; both paths null-check and then clear MyDialog, so for one call it is
        // dismissed only once.
        new Handler().postDelayed(new Runnable() {//3秒后执行
            @Override
            public void run() {
                if (MyDialog != null) {

                    MyDialog.dismiss();

                }
                MyDialog = null;
            }
        }, 3000);
        RequestQueue requestQueue = ((CtrApp)getApplication()).queue;

        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("aabbcc", "response -> " + response);

                        if (MyDialog != null) {

                            MyDialog.dismiss();

                        }
                        MyDialog = null;
                        try {
                            JSONObject myJsonObject = new JSONObject(response);

                            int value = myJsonObject.getInt("status");
                            // Status 1 means trips were found; any other status clears the list
                            // and shows a toast saying no trace was found.
                            if(value == 1) //成功
                            {

                                JSONArray data = myJsonObject.getJSONArray("trace");

                                int len = data.length();
                                Log.d("aabbcc", "len:"+len);
                                // Cleared right before refilling so results from the previous date
                                // don't mix in; the loop rebuilds Histlist in the server's order.
                                Histlist.clear();
                                for(int i =0;i<len;i++)
                                {
                                    JSONObject item = data.getJSONObject(i);
                                    traceitem citem = new traceitem();
                                    // getInt reads whole seconds into the long fields; a trace
                                    // missing starttime, endtime or a start or end addr throws and
                                    // jumps to the catch.
                                    citem.start = item.getInt("starttime");
                                    citem.end = item.getInt("endtime");
                                    citem.startaddr = item.getJSONObject("start").getString("addr");
                                    citem.endaddr = item.getJSONObject("end").getString("addr");
                                    Histlist.add(citem);
                                }

                                // A new adapter is set on every successful reply rather than
                                // notifying an existing one.
                                lsv.setAdapter(new MyAdapter(curact));

                            }
                            else
                            {

                                Toast toast=Toast.makeText(curact, "没有查询到轨迹",3);
                                toast.show();
                                Histlist.clear();
                                // Setting an adapter over the emptied list clears rows left from a
                                // previous date.
                                lsv.setAdapter(new MyAdapter(curact));
                            }
                        } catch (JSONException e) {
                            // A malformed reply shows the same toast but keeps the adapter that is
                            // already set.
                            Toast.makeText(curact, "没有查询到轨迹", 3).show();

                        }
                    }
                }, new Response.ErrorListener() {
            // Transport errors are only logged, and the progress dialog is left for the 3-second
            // timer to close.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("aabbcc", error.getMessage(), error);
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                // Volley writes params only into a request body, which a GET doesn't send, so the
                // devid the server sees is the one in the URL path.
                params.put("devid", ""+application.userid);
                return params;
            }


        };
        requestQueue.add(stringRequest);
        return "123";
    }


    /**
     * Shared by the date icon and both picker-dialog buttons; the dialog cases depend on pdialog
     * having been set by dateDialog.
     */
    View.OnClickListener bcl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
                case R.id.date_okbtn:
                    // The picker is read before the dialog is dismissed.
                    datepickact();
                    pdialog.dismiss();
                    break;
                case R.id.date_exitbtn:
                    pdialog.dismiss();
                    break;
                case R.id.main_remind2:
                    dateDialog();
                    break;


            }
        }
    };
    /**
     * A fresh dialog is built each time it opens and stored in pdialog, replacing any earlier one,
     * so OK reads the picker of the dialog currently shown.
     */
    public void dateDialog()
    {
        Dialog dialog = new Dialog(curact);
        pdialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.datesel);

        dialog.show();
        Button ok_btn = (Button)dialog.findViewById(R.id.date_okbtn);
        ok_btn.setOnClickListener(bcl);
        Button exit_btn = (Button)dialog.findViewById(R.id.date_exitbtn);
        exit_btn.setOnClickListener(bcl);
        DatePicker dp= (DatePicker)pdialog.findViewById(R.id.datePicker);
        // Caps the picker at the current moment so a future day can't be chosen.
        dp.setMaxDate(System.currentTimeMillis());


    }
    /**
     * Turns the picked day into searchdate and reruns the query. DatePicker months start at 0, so
     * mon++ yields the 1-based month for the label and mon-1 restores it for Calendar.set; e.g.
     * picker month 1 gives label month 2 and calendar month 1.
     */
    public void datepickact()
    {
        DatePicker dp= (DatePicker)pdialog.findViewById(R.id.datePicker);
        int year = dp.getYear();
        int mon = dp.getMonth();
        int day = dp.getDayOfMonth();
        Calendar calendar = Calendar.getInstance();
        int cyear = calendar.get(Calendar.YEAR);
        int cmon = calendar.get(Calendar.MONTH);
        int cday = calendar.get(Calendar.DAY_OF_MONTH);
        mon++;
        if(year>cyear)
        {
            Toast.makeText(curact, "时间日期超出范围", 3);
        }
        Log.d("aabbcc", "cmon:"+cmon+" mon:"+mon);

        // calendar came from getInstance, and set(year, month, day) keeps the current hour, minute
        // and second, so searchdate becomes the chosen day at the present time of day, in seconds.
        calendar.set(year,mon-1,day);

        searchdate = calendar.getTime().getTime()/1000;

        TextView history_date = (TextView)findViewById(R.id.history_date);
        // Same format as dateNew: year-month-day with no zero padding, so month 2, day 5 shows as
        // year-2-5.
        history_date.setText(year + "-"+mon+"-"+day);

        doPost();

    }
    /**
     * Labels today's date; Calendar.MONTH is 0-based, hence the +1.
     */
    public void dateNew()
    {

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        TextView history_date = (TextView)findViewById(R.id.history_date);
        history_date.setText(year + "-"+monthOfYear+"-"+day);
    }
}
