/*
 * Shows the signed-in client's cars as one inflated row per entry of application.clientcar inside
 * rootly, and lets the user pick the active car or manage one. A touch listener records where a
 * row was pressed, and the click listener uses that position: the left half selects the car, the
 * right half opens that row's panel of edit, borrow, delete and activate buttons. The fields
 * touchX, cureditid and curselid carry state between these listeners, the dialogs and the Volley
 * callbacks. Server calls go through the shared queue on CtrApp, and a successful change ends by
 * calling updatelist, which rebuilds every row after a 2000 ms delay.
 */
package com.albelio.orange;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class CarMan extends BaseAct {
    /**
     * Declared but never assigned or shown here.
     */
    ProgressDialog MyDialog;
    LinearLayout rootly;
    /**
     * X of the latest touch on a row, relative to the touched view; written by carinfoitemtls
     * before the click listener reads it.
     */
    float touchX;
    /**
     * Index into application.clientcar of the row last clicked; the sub-buttons, dialogs and
     * response handlers all act on this index.
     */
    int cureditid;
    //------信息列表点击事件
    View.OnClickListener carinfoitemls =new View.OnClickListener(){
        public void onClick(View v) {
            int width=v.getWidth();
            // Integer halving: with width 301 the split is at 150, so a touch at X 150.5 goes to
            // the edit branch.
            if(touchX<width/2) {
                LinearLayout ply = (LinearLayout) v.getParent();
                // The row root carries its list index as its tag, set when the rows are built.
                int curid = ((Integer) ply.getTag()).intValue();
                cureditid=curid;
                // Child position and list index match because rows are added to rootly in list
                // order.
                LinearLayout  itemp=(LinearLayout)rootly.getChildAt(cureditid);
                Button  sstatus=(Button)itemp.findViewById(R.id.selectstatus );
                // Tapping the car that is already selected does nothing; only a change resets the
                // buttons and posts the new choice.
                if(curselid!=cureditid) {
                    int ccnt = rootly.getChildCount();
                    for (int i = 0; i < ccnt; i++) {
                        LinearLayout itempy = (LinearLayout) rootly.getChildAt(i);
                        Button  sstatusbtn=(Button)itempy.findViewById(R.id.selectstatus );
                        sstatusbtn.setBackgroundResource(R.drawable.management_btn02);
                    }
                    sstatus.setBackgroundResource(R.drawable.management_btn03);
                    curselid=cureditid;
                    Log.d("aabbcc", "devid:" + application.clientcar.get(cureditid).devid+"  cureditid:"+cureditid);
                    // A devid of 0 marks a car with no bound device, so nothing is posted; the
                    // delayed rebuild redraws the highlight from application.userid.
                    if(application.clientcar.get(cureditid).devid==0) {
                        Toast toast = Toast.makeText(curact, "请先激活当前设备", 3);
                        toast.show();
                        updatelist();
                    }else
                       doPostuserselect(application.clientcar.get(cureditid).devid);
                }
            }
            else {
                LinearLayout ply = (LinearLayout) v.getParent();
                LinearLayout editly=(LinearLayout)ply.findViewById(R.id.careditly  );
                Button button=(Button)ply.findViewById(R.id.fangxiangbtn  );
                LinearLayout editbtn=(LinearLayout)ply.findViewById(R.id.cartiemedit  );
                LinearLayout bowbtn=(LinearLayout)ply.findViewById(R.id.cartiembow  );
                LinearLayout delbtn=(LinearLayout)ply.findViewById(R.id.cartiemdel  );
                LinearLayout jhbtn=(LinearLayout)ply.findViewById(R.id.cartiemjh  );
                // Listeners are attached to the panel buttons each time the right half is clicked;
                // all four share carinfoitemedit, which branches on the view id.
                editbtn.setOnClickListener(carinfoitemedit);
                bowbtn.setOnClickListener(carinfoitemedit);
                delbtn.setOnClickListener(carinfoitemedit);
                jhbtn.setOnClickListener(carinfoitemedit);
                if(editly.getVisibility()==View.GONE)
                   editly.setVisibility(View.VISIBLE);
                else
                  editly.setVisibility(View.GONE);
                int  curid=((Integer)ply.getTag()).intValue();
                int ccnt= rootly.getChildCount();
                cureditid=curid;
                    application.careditindex=curid;
                    // Closes every other row's panel so at most one stays open.
                    for (int i = 0; i < ccnt; i++) {
                        LinearLayout itempy = (LinearLayout) rootly.getChildAt(i);
                        LinearLayout feditly = (LinearLayout) itempy.findViewById(R.id.careditly);
                        if (curid != i)
                            feditly.setVisibility(View.GONE);
                    }
            }
        }
    };
    View.OnTouchListener carinfoitemtls=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning false lets the click still fire, and this runs first, so the click sees
            // this position.
            touchX=motionEvent.getX();
            Log.d("aabbcc", "X:"+touchX);
            return false;
        }
    };
    //---------信息管理列表子按钮事件
    int curselid=-1;
    View.OnClickListener carinfoitemedit =new View.OnClickListener(){
        public void onClick(View v) {
            // Uses the row chosen by the last right-half click, because the panel buttons are only
            // reachable through that click.
            int type=application.clientcar.get(cureditid).type;
            Log.d("aabbcc", " curid:"+cureditid+" type:"+type);
            // A type above 0 blocks all four buttons with a dialog saying the car is borrowed.
            if(type> 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(curact);
                builder.setTitle("操作权限");
                builder.setMessage("当前为借用车辆，不能操作");
                builder.setNegativeButton("返回", null);
                builder.show();
            }else
            switch (v.getId()) {
                case R.id.cartiemedit:
                    // Mode 1 with the row index is left in application state for Edit; the add
                    // button opens the same screen with mode 0.
                    application.careditmode=1;
                    application.careditindex=cureditid;
                    Intent intent =new Intent(curact,Edit.class);
                    // Request code 1 makes onActivityResult rebuild the list when Edit returns;
                    // the other screens opened here use the same code.
                    startActivityForResult(intent,1);
                break;
                case R.id.cartiembow:
                    application.careditindex=cureditid;
                    BorrowData.getInstance().devid=application.clientcar.get(cureditid).devid;
                    Intent intent1=new Intent(curact,Borrow01.class);
                    startActivityForResult(intent1,1);
                break;
                case R.id.cartiemdel:
                    AlertDialog.Builder builder=new AlertDialog.Builder(curact);
                    builder.setTitle("解除绑定");
                    builder.setMessage("是否解除绑定？");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                            application.queryid=application.clientcar.get(cureditid).devid;
                            ClientCarItem item=application.clientcar.get(cureditid);
                            Log.d("aabbcc", "item:id:"+item.id);
                            // Without a device the car is deleted at once with an empty code; with
                            // one, a verification code is requested first and doPost runs from the
                            // code dialog.
                            if(application.clientcar.get(cureditid).devid==0)
                                doPost(""+item.id, "");
                            else
                                doPostdelvcode(""+item.id);
                        }
                    });
                    builder.setNegativeButton("否", null);
                    builder.show();
                break;
                case R.id.cartiemjh:
                      ClientCarItem item=application.clientcar.get(cureditid);
                      if(item.devid==0){
                          // Assigns the intent declared in the edit case, since all cases of one
                          // switch share a scope.
                          intent =new Intent(curact,Band.class);
                          startActivityForResult(intent,1);
                      }else{
                          Toast toast = Toast.makeText(curact, "已激活", 3);
                          toast.show();
                      }
                break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_management);
        rootly=(LinearLayout)findViewById(R.id.carrootly );
        curact=this;
        final Button enterbtn = (Button )findViewById(R.id.time_backbtn);
        enterbtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                curact.finish();
            }
        });
        final Button addcarbtn = (Button )findViewById(R.id.add_car);
        addcarbtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The limit counts rows: with 7 rows adding is refused, with 6 it is allowed, so
                // at most 7 cars can be added here.
                if(rootly.getChildCount()>6){
                    Toast.makeText(curact, "绑定车辆数目超过限制", 3).show();;
                }else {
                    application.careditmode = 0;
                    // cureditid is 0 until a row has been clicked.
                    application.careditindex = cureditid;
                    Intent intent = new Intent(curact, Edit.class);
                    startActivityForResult(intent, 1);
                }
            }
        });
        int len=application.clientcar.size();
        for(int i=0;i<len;i++){
            // Rows built here get only the click listener, so touchX keeps its default 0 and every
            // click takes the select branch until updatelist rebuilds them with the touch
            // listener.
            View view = getLayoutInflater().inflate(R.layout.carinfoitem, null);
            view.setTag(i);
            RelativeLayout caritem=(RelativeLayout)view.findViewById(R.id.carinfoly);
            TextView carnov=(TextView)view.findViewById(R.id.carno);
            caritem.setOnClickListener(carinfoitemls);
            String carnos=(application.clientcar.get(i).carno);
            carnov.setText(carnos);
            rootly.addView(view);
            // application.userid holds the selected device id (set in doPostuserselect); requiring
            // it above 0 stops unbound cars with devid 0 from matching.
            if(application.clientcar.get(i).devid==application.userid&&application.userid>0) {
                curselid=i;
                Button  sstatus=(Button)caritem.findViewById(R.id.selectstatus );
                sstatus.setBackgroundResource(R.drawable.management_btn03);
            }
        }
        // The list is rebuilt from application.clientcar only after updatelist's 2000 ms delay,
        // not right after this post.
        application.CCar.doPost("" + application.clientid);
        updatelist();
        Log.d("aabbcc","Carman oncreate!");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1 is the request code used for every screen started from this activity.
        if(requestCode ==1) {
            Log.d("aabbcc", "Carman onActivityResult!");
            updatelist();
        }
    }
    /**
     * Clears rootly and inflates one row per car again, re-tagging rows 0 to len-1 and
     * re-highlighting the row whose devid matches application.userid.
     */
    void updatelist(){
        // Handler built on the calling thread's looper; every caller here runs on the main thread,
        // so the rebuild touches views on that thread.
        new Handler().postDelayed(new Runnable() {
        public void run() {
        rootly.removeAllViews();
        int len=application.clientcar.size();
        Log.d("aabbcc","Carman onActivityResult!"+len);
        for(int i=0;i<len;i++){
            View view = getLayoutInflater().inflate(R.layout.carinfoitem, null);
            view.setTag(i);
            RelativeLayout caritem=(RelativeLayout)view.findViewById(R.id.carinfoly);
            TextView carnov=(TextView)view.findViewById(R.id.carno);
            caritem.setOnClickListener(carinfoitemls);
            caritem.setOnTouchListener(carinfoitemtls);
            String carnos=(application.clientcar.get(i).carno);
            carnov.setText(carnos);
            rootly.addView(view);
            if(application.clientcar.get(i).devid==application.userid&&application.userid>0) {
                curselid=i;
                Button  sstatus=(Button)caritem.findViewById(R.id.selectstatus );
                sstatus.setBackgroundResource(R.drawable.management_btn03);
            }
        }
    }}, 2000);
    }
    public String doPost(final String id,final String vcode) {
        // Captured when the request is made, so the response compares against the deleted car's
        // device even if cureditid changes meanwhile.
        final int devid=application.clientcar.get(cureditid).devid;
        RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
        String url0="https://tbox.example:8080/carapp/index.php/Home/Index/clientcardel";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url0, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("aabbcc", "01response -> " + response);
                JSONObject myJsonObject;
                try {
                    myJsonObject = new JSONObject(response);
                    int value1 = myJsonObject.getInt("status");
                    // On status 1 the list is refreshed; if the deleted car held the selected
                    // device, the selection and the saved "carinfo" car number and brand index are
                    // cleared.
                    if (value1 == 1) {
                        application.CCar.doPost("" + application.clientid);
                        updatelist();
                        if(devid==application.userid){
                            application.userid=0;
                            SharedPreferences.Editor editor =getSharedPreferences("carinfo", 0).edit();
                            editor.putString("carno", "");
                            editor.putInt("brandinx", 0);
                            editor.commit();
                        }
                    }
                    else {
                        Toast toast = Toast.makeText(curact, "删除失败", 3);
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
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", id);
                map.put("clientid", "" + application.clientid);
                // The server key is spelled "verfiycode"; doPostdelvcode's dialog supplies the
                // typed code, the unbound path sends an empty string.
                map.put("verfiycode", vcode);
                return map;
            }
        };

        requestQueue.add(stringRequest);
        // The returned string is constant; results arrive only through the listeners.
        return "123";
    }
    /**
     * Makes devid the client's selected device on the server; on success it is stored in
     * application.userid and saved to preferences.
     */
    public String doPostuserselect(final int devid) {

        RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
        String url0="https://tbox.example:8080/carapp/index.php/Home/Index/clientdevsel";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url0, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("aabbcc", "车辆管理response -> " + response);
                JSONObject myJsonObject;
                try {
                    myJsonObject = new JSONObject(response);

                    int value1 = myJsonObject.getInt("status");
                    if (value1 == 1) {
                        Toast toast = Toast.makeText(curact, "选中成功", 3);
                        toast.show();
                        // Must precede getservicetime, which sends application.userid as its
                        // devid.
                        application.userid=devid;
                        // Reads cureditid when the response arrives, so brand and car number come
                        // from whichever row is current then.
                        application.brandinx=application.clientcar.get(cureditid).brand;
                        SharedPreferences.Editor editor =getSharedPreferences("carinfo", 0).edit();
                        editor.putString("carno", application.clientcar.get(cureditid).carno);
                        editor.putInt("brandinx", application.brandinx);
                        editor.commit();
                        // The device id is kept in the "login" preferences, separate from the car
                        // number and brand in "carinfo".
                        SharedPreferences.Editor editor11 = getSharedPreferences("login", 0).edit();
                        editor11.putInt("devid", application.userid);
                        editor11.commit();
                        getservicetime();
                        updatelist();
                    }else {
                        Toast toast = Toast.makeText(curact, "更新失败", 3);
                        toast.show();
                        updatelist();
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
                map.put("mobile", application.clientmobile);
                map.put("devid", "" + devid);
                return map;
            }
        };

        requestQueue.add(stringRequest);
        return "123";
    }
    /**
     * First step of deleting a car with a device: asks the server to send a verification code,
     * then shows a dialog whose confirm button calls doPost with the typed code.
     */
    public String doPostdelvcode(final String id) {

        RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
        String url="https://tbox.example:8080/carapp/index.php/Home/Index/clientcardelvcode";

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("aabbcc", "response -> " + response);
                JSONObject myJsonObject;
                try {
                    myJsonObject = new JSONObject(response);

                    int value1 = myJsonObject.getInt("status");
                    if (value1 == 1) {
                        final EditText inputServer = new EditText(CarMan.this);
                        inputServer.setFocusable(true);
                        AlertDialog.Builder builder = new AlertDialog.Builder(curact);

                        builder.setTitle("输入码证码").setView(inputServer);
                        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // id is the car's record id captured by this method, not its
                                // device id.
                                doPost(id,inputServer.getText().toString());
                            }
                        });
                        builder.setNegativeButton("否", null);
                        builder.show();
                        Toast toast = Toast.makeText(curact, "验证码已发送,请输入", 3);
                        toast.show();
                    }else {
                        Toast toast = Toast.makeText(curact, "获得验证码失败", 3);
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
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", id);
                map.put("clientid", "" + application.clientid);
                return map;
            }
        };

        requestQueue.add(stringRequest);
        return "123";
    }
    /**
     * Fetches the service end time for the device in application.userid and stores the integer
     * "endtime" in application.servtime.
     */
    public String getservicetime(){
        RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
        String url0 = "https://tbox.example:8080/carapp/index.php/Home/Index/servicetimeget";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url0, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("aabbcc", "response -> " + response);
                JSONObject myJsonObject;
                try {
                    myJsonObject = new JSONObject(response);
                    int value1 = myJsonObject.getInt("status");
                    if (value1 == 1) {
                        application.servtime=myJsonObject.getInt("endtime");
                    }
                    else {
                        Toast toast = Toast.makeText(curact, "获取服务时间失败", 3);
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
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("devid", "" + application.userid);
                map.put("mobile", application.clientmobile);
                return map;
            }
        };

        requestQueue.add(stringRequest);
        return "123";
    }
}
