/*
 * Drives the screen where a client adds a new car or edits an existing one: plate, engine number,
 * VIN, model, brand and three dates. The shared application.careditmode decides the path: 0 starts
 * empty and submits through doPost, and 1 prefills from application.clientcar at careditindex and
 * submits through doPostmodify. Brand comes back from the Brandsel activity as a 1-based result
 * code, and the dates come from a DatePickerDialog. Focus and click listeners swap row backgrounds
 * between main_listbt05 and main_listbt06 to highlight the active row. A successful server reply
 * updates the in-memory car list and finishes the activity.
 */
package com.albelio.orange;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each listener is created as a field initializer, so it exists before onCreate hands it to
 * setOnClickListener or setOnFocusChangeListener.
 */
public class Edit extends BaseAct {
    TextView carnov;
    TextView fdjv;
    TextView vinv;
    TextView baodatev;
    TextView cerdatev;
    TextView buydatev;
    TextView brandicon;
    TextView carmodev;
    /**
     * 1-based index into logoStr for the chosen brand. 0 means nothing is chosen, and the submit
     * button rejects that. It is set from the edited item in onCreate or from the Brandsel result
     * code in onActivityResult, and both POST requests send it as "brand".
     */
    int brandselinx;
    private Boolean isChoose = false;
    /**
     * Row containers that get highlighted. Rows 01, 03, 04 and 05 follow focus on the text inputs
     * through fcl. Rows 02, 06, 07 and 08 follow taps on the brand and date labels through ocl.
     */
    LinearLayout lyout_01;LinearLayout lyout_02;LinearLayout lyout_03;LinearLayout lyout_04;
    LinearLayout lyout_05;LinearLayout lyout_06;LinearLayout lyout_07;LinearLayout lyout_08;

    int icon[] = {R.drawable.title1, R.drawable.title2, R.drawable.title3, R.drawable.title4,
            R.drawable.title5, R.drawable.title6, R.drawable.title7, R.drawable.title8,
            R.drawable.title9, R.drawable.title10, R.drawable.title11, R.drawable.title12,
            R.drawable.title13, R.drawable.title14, R.drawable.title15, R.drawable.title16,
            R.drawable.title17, R.drawable.title18, R.drawable.title19, R.drawable.title20,
            R.drawable.title21, R.drawable.title22, R.drawable.title23, R.drawable.title24,
            R.drawable.title25, R.drawable.title26, R.drawable.title27, R.drawable.title28,
            R.drawable.title29, R.drawable.title30, R.drawable.title31, R.drawable.title32,
            R.drawable.title33, R.drawable.title34, R.drawable.title35, R.drawable.title36,
            R.drawable.title37, R.drawable.title38, R.drawable.title39, R.drawable.title40,
            R.drawable.title41, R.drawable.title42, R.drawable.title43, R.drawable.title44,
            R.drawable.title45, R.drawable.title46, R.drawable.title47, R.drawable.title48,
            R.drawable.title49, R.drawable.title50, R.drawable.title51, R.drawable.title52,
            R.drawable.title53, R.drawable.title54, R.drawable.title55, R.drawable.title56,
            R.drawable.title57, R.drawable.title58, R.drawable.title59, R.drawable.title60,
            R.drawable.title61, R.drawable.title62, R.drawable.title63, R.drawable.title64,
            R.drawable.title65, R.drawable.title66, R.drawable.title67, R.drawable.title68,
            R.drawable.title69, R.drawable.title70, R.drawable.title71, R.drawable.title72,
            R.drawable.title73, R.drawable.title74, R.drawable.title75, R.drawable.title76,
            R.drawable.title77, R.drawable.title78, R.drawable.title79, R.drawable.title80,
            R.drawable.title81, R.drawable.title82, R.drawable.title83, R.drawable.title84,
            R.drawable.title85, R.drawable.title86, R.drawable.title87, R.drawable.title88,
            R.drawable.title89, R.drawable.title90, R.drawable.title91, R.drawable.title92,
            R.drawable.title93, R.drawable.title94, R.drawable.title95, R.drawable.title96,
            R.drawable.title97, R.drawable.title98, R.drawable.title99, R.drawable.title100,
            R.drawable.title101, R.drawable.title102, R.drawable.title103, R.drawable.title104, R.drawable.title105,};
    /**
     * Brand labels, indexed by brand number minus one. Brand 1 reads logoStr[0].
     */
    String logoStr[] = {"别克","标致","雪佛兰","日产","斯柯达",
            "MG","福特","欧宝","丰田","中华","海马","长城","广汽传祺",
            "雪铁龙","本田","菲亚特","江淮","奇瑞","马自达","斯巴鲁",
            "大众","奔驰","宝马","凯迪拉克","比亚迪","起亚","阿尔法罗密欧",
            "现代","奥迪","DS","Jeep","MINI","smart","宝骏","保时捷","北京汽车",
            "北汽威旺","北汽制造","红旗","昌河","长安","长安商用","大迪","道奇",
            "东风","东风风度","东风风神","东南","福迪","福汽启腾","福田","广汽吉奥",
            "哈飞","哈弗","海格","福仕达","悍马","恒天","红旗","华普","华泰","黄海","吉利",
            "吉利汽车","全球鹰","英伦","江铃驭胜","捷豹","金杯","金旅","九龙","开瑞",
            "克莱斯勒","雷诺","理念","力帆","莲花汽车","长丰","铃木","陆风","路虎",
            "纳智捷","讴歌","欧朗","启辰","荣威","瑞麒","三菱","萨博","双环","双龙","思铭",
            "威麟","沃尔沃","五菱汽车","西亚特","野马","一汽","英菲尼迪","永源","中欧","中顺","中兴","众泰",
            "雷克萨斯","GMC","观致","兰博基尼"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit);
        // Stored so the anonymous listeners and Volley callbacks below can show toasts and call
        // finish on this activity.
        curact = this;
        Button backbtn = (Button) findViewById(R.id.time_backbtn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                curact.finish();
                return;
            }
        });
        Button enginepromptbtn = (Button) findViewById(R.id.engineprompt);
        Button vinpromptbtn = (Button) findViewById(R.id.vinprompt);
        Button carmodepromptbtn = (Button) findViewById(R.id.carmodeprompt);
        // All three prompt buttons share one listener, and promtls tells them apart by view id.
        carmodepromptbtn.setOnClickListener(promtls);
        enginepromptbtn.setOnClickListener(promtls);
        vinpromptbtn.setOnClickListener(promtls);
        Button enter = (Button) findViewById(R.id.button_enter);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String carno = carnov.getText().toString();
                String fdjvs = fdjv.getText().toString();
                String vins = vinv.getText().toString();
                String baos = baodatev.getText().toString();
                String cers = cerdatev.getText().toString();
                String buys = buydatev.getText().toString();
                String modes = carmodev.getText().toString();
                // Submission needs a non-empty plate and a chosen brand. The other fields may be
                // empty strings and are sent as they are.
                if ((carno.length() <= 0) || (brandselinx <= 0)) {
                    Toast toast = Toast.makeText(Edit.this, "车牌号或品牌不能为空", 3);
                    toast.show();

                } else {
                    // Mode 0 adds a new car. Any other mode edits the car at careditindex and
                    // passes that item's server id and devid. Both paths pass null for mobile.
                    if(application.careditmode == 0) {
                        doPost(carno,fdjvs,vins,buys,cers,baos, null,modes);
                    }
                    else{
                        ClientCarItem item = application.clientcar.get(application.careditindex);
                        doPostmodify(item.id,item.devid,carno,fdjvs,vins,buys,cers,baos,null,modes);
                    }
                }
            }
        });
        Button brandsel = (Button) findViewById(R.id.brandselect);
        brandsel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Edit.this,Brandsel.class);
                // Request code 1 is the one onActivityResult checks to read the chosen brand.
                startActivityForResult(intent,1);
            }
        });
        Button buydate = (Button) findViewById(R.id.buydate);
        buydate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode picks the target label in popdatesel: 0 is buydatev, 1 is cerdatev, 2
                // is baodatev.
                popdatesel(0);
            }
        });

        Button baodate = (Button) findViewById(R.id.baodate);
        baodate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popdatesel(2);
            }
        });
        Button cerdate = (Button) findViewById(R.id.cerdate);
        cerdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popdatesel(1);
            }
        });
        carnov = (TextView) findViewById(R.id.carnoinput);
        brandicon = (TextView) findViewById(R.id.brandicon);
        carmodev = (TextView) findViewById(R.id.carmodeinput);
        vinv = (TextView) findViewById(R.id.vininput);
        fdjv = (TextView) findViewById(R.id.fdjinput);
        buydatev = (TextView) findViewById(R.id.buydatev);
        cerdatev = (TextView) findViewById(R.id.cerdatev);
        baodatev = (TextView) findViewById(R.id.baodatev);
        // The editable inputs react to focus changes. The brand and date labels react to clicks,
        // because they are filled by other screens or dialogs rather than typed into.
        carnov.setOnFocusChangeListener(fcl);
        brandicon.setOnClickListener(ocl);
        carmodev.setOnFocusChangeListener(fcl);
        vinv.setOnFocusChangeListener(fcl);
        fdjv.setOnFocusChangeListener(fcl);
        buydatev.setOnClickListener(ocl);
        cerdatev.setOnClickListener(ocl);
        baodatev.setOnClickListener(ocl);

        lyout_01 = (LinearLayout)findViewById(R.id.lyout_01);
        lyout_02 = (LinearLayout)findViewById(R.id.lyout_02);
        lyout_03 = (LinearLayout)findViewById(R.id.lyout_03);
        lyout_04 = (LinearLayout)findViewById(R.id.lyout_04);
        lyout_05 = (LinearLayout)findViewById(R.id.lyout_05);
        lyout_06 = (LinearLayout)findViewById(R.id.lyout_06);
        lyout_07 = (LinearLayout)findViewById(R.id.lyout_07);
        lyout_08 = (LinearLayout)findViewById(R.id.lyout_08);

        // These are the same keys doPostmodify writes. Only brandinx is kept, into
        // application.brandinx, and it defaults to 0 when never saved.
        SharedPreferences read = getSharedPreferences("carinfo", MODE_PRIVATE);
        read.getString("carno","");
        read.getString("engine","");
        read.getString("vins","");
        read.getString("baos","");
        read.getString("cers","");
        read.getString("buys","");
        application.brandinx = read.getInt("brandinx", 0);
        // Edit mode prefills every field from the selected list item, including the brand index
        // that validation checks.
        if(application.careditmode == 1){
            ClientCarItem item = application.clientcar.get(application.careditindex);
            carnov.setText(item.carno);
            fdjv.setText(item.engineno);
            vinv.setText(item.vincode);
            buydatev.setText(item.buytime);
            cerdatev.setText(item.certime);
            baodatev.setText(item.baotime);
            brandselinx = item.brand;
            carmodev.setText(item.mode);
            // Brand 0 leaves the label as it is. Brand 3, for example, shows logoStr[2].
            if(brandicon != null)if(item.brand != 0)brandicon.setText(logoStr[item.brand - 1]);

        }
    }
    /**
     * Highlights the row that belongs to the tapped brand or date label, using lyChoose. Other ids
     * fall through to default and change nothing.
     */
    View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("aabbcc","tag"+view.getId());
            switch (view.getId()){
                case R.id.brandicon:
                    lyChoose(lyout_02);
                    break;
                case R.id.buydatev:
                    lyChoose(lyout_06);
                    break;
                case R.id.cerdatev:
                    lyChoose(lyout_07);
                    break;
                case R.id.baodatev:
                    lyChoose(lyout_08);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Resets the brand and date rows (02, 06, 07, 08) to the plain background. fcl calls it when a
     * text input loses focus.
     */
    public void Choose()
    {
        LinearLayout[] ly = {lyout_02,lyout_06,lyout_07,lyout_08};
        for(int i = 0;i < ly.length;i++){
            ly[i].setBackgroundResource(R.drawable.main_listbt06);
        }
    }
    /**
     * Highlights inly and resets all other rows, matching by view id against the eight containers.
     * If inly is not one of them, all eight end up plain.
     */
    public void lyChoose(LinearLayout inly)
    {
        LinearLayout[] ly = {lyout_01,lyout_02,lyout_03,lyout_04,lyout_05,lyout_06,lyout_07,lyout_08};
        for(int i = 0;i < ly.length;i++){
            if(inly.getId()==ly[i].getId()) ly[i].setBackgroundResource(R.drawable.main_listbt05);
            else ly[i].setBackgroundResource(R.drawable.main_listbt06);
        }
        // Clearing focus from the four inputs fires fcl with b false for whichever one held focus,
        // so that input's row is reset too.
        carnov.clearFocus();
        carmodev.clearFocus();
        vinv.clearFocus();
        fdjv.clearFocus();
        Log.d("aabbcc", "aabbcccccc");
    }
    /**
     * Resets the same four rows as Choose. fcl calls it first on every focus change, so a tapped
     * brand or date row loses its highlight as soon as a text input gains or loses focus.
     */
    public void lyChooselastthree()
    {
        LinearLayout[] ly = {lyout_02,lyout_06,lyout_07,lyout_08};
        for(int i = 0;i < ly.length;i++){
            ly[i].setBackgroundResource(R.drawable.main_listbt06);
        }
        Log.d("aabbcc", "clearlastthreesel");


    }
    /**
     * For each text input, gaining focus (b true) highlights its own row, and losing focus resets
     * that row and the brand and date rows. Other view ids only get the reset from
     * lyChooselastthree.
     */
    View.OnFocusChangeListener fcl = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Runs before the switch, so the brand and date rows are cleared even when focus moves
            // into a text input.
            lyChooselastthree();
            switch (view.getId()) {
                case R.id.carnoinput:
                    if (!b) {
                        lyout_01.setBackgroundResource(R.drawable.main_listbt06);
                        Choose();
                    } else {
                        lyout_01.setBackgroundResource(R.drawable.main_listbt05);
                    }
                    Log.d("aabbcc", "lyout_01b:" + b);
                    break;
                case R.id.carmodeinput:
                    if (!b) {
                        lyout_03.setBackgroundResource(R.drawable.main_listbt06);
                        Choose();
                    } else {
                        lyout_03.setBackgroundResource(R.drawable.main_listbt05);
                    }
                    Log.d("aabbcc", "lyout_03b:" + b);
                    break;
                case R.id.vininput:
                    if (!b) {
                        lyout_04.setBackgroundResource(R.drawable.main_listbt06);
                        Choose();
                    } else {
                        lyout_04.setBackgroundResource(R.drawable.main_listbt05);
                    }
                    Log.d("aabbcc", "lyout_04b:" + b);
                    break;
                case R.id.fdjinput:
                    if (!b) {
                        lyout_05.setBackgroundResource(R.drawable.main_listbt06);
                        Choose();
                    } else {
                        lyout_05.setBackgroundResource(R.drawable.main_listbt05);
                    }
                    Log.d("aabbcc", "lyout_05b:" + b);
                    break;

                default:
                    break;
            }


        }
    };
    /**
     * Shows help for a field: picture dialogs for the engine number and VIN, and a text example
     * for the car model.
     */
    View.OnClickListener promtls = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()){
                case R.id.engineprompt:
                    promptImg(R.drawable.engine_pop);
                    break;
                case R.id.vinprompt:
                    promptImg(R.drawable.vin_pop);
                    break;
                case R.id.carmodeprompt:
                    promptstring("如：POLO 2014款1.4L");
                    break;
                default:
                    break;
            }

        }
    };
    void promptstring(String promt){
        Dialog dialog = new Dialog(this, R.style.Dialog);
        // The title feature must be requested before setContentView, or Android throws when the
        // window already has content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE // 设置为无标题
        );
        dialog.setContentView(R.layout.promtmsg);
        TextView msgv = (TextView) dialog.findViewById(R.id.promtmsg);
        msgv.setText(promt);
        // The dialog closes when the user touches outside it. It has no button of its own.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    void promptImg(int resid){
        // Same dialog setup as promptstring, but the layout's promtimg view shows the given
        // drawable as its background.
        Dialog dialog = new Dialog(this, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE // 设置为无标题
        );
        dialog.setContentView(R.layout.promtimg);
        View msgv = dialog.findViewById(R.id.promtimg);
        msgv.setBackgroundResource(resid);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens a date picker that starts on today's date and writes the chosen date into the label
     * that mode selects. A mode other than 0, 1 or 2 writes nothing.
     */
    void popdatesel(final int mode){
        Calendar calendar = Calendar.getInstance();
        Dialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                System.out.println("年-->" + year + "月-->" + monthOfYear
                        + "日-->" + dayOfMonth);
                // DatePicker months are zero-based. monthOfYear 0 (January) becomes 1, and the
                // text reads year/1/day with no zero padding.
                int month = monthOfYear + 1;
                if (mode == 0) {
                    buydatev.setText(year + "/" + month + "/" + dayOfMonth);
                } else if (mode == 1) {
                    cerdatev.setText(year + "/" + month + "/" + dayOfMonth);
                } else if (mode == 2) {
                    baodatev.setText(year + "/" + month + "/" + dayOfMonth);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1){
            // A non-zero result code is read as the 1-based brand index. Result code 0, which is
            // what a back press or RESULT_CANCELED gives, leaves both the label and brandselinx
            // unchanged.
            if(((brandicon != null) && (resultCode != 0) ) == true)brandicon.setText(logoStr[resultCode -1]);
            if(resultCode != 0) brandselinx = resultCode;
        }
    }
    /**
     * Sends an add-car POST through Volley and returns a constant at once. The real outcome
     * arrives later in the listeners, on the main thread.
     */
    public String doPost(final String carno, final String engineno, final String vincode, final String buytime, final String certime, final String baotime,final String mobile,final String mode)
    {
        // Uses the shared request queue held by the CtrApp application object, not a queue made
        // per request.
        RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
        String httpUrl = "https://carsvc.example:8080/svc/index.php/Home/Index/clientcaradd";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, httpUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("aabbcc", "response -> " + response);
                try {
                    JSONObject jo = new JSONObject(response);
                    int status = jo.getInt("status");
                    // Only status 1 counts as success. Any other status, or a reply that is not
                    // JSON with an integer status, shows the failure toast and keeps the screen
                    // open for another try.
                    if(status == 1){
                        Toast toast = Toast.makeText(curact, "新增成功", 3);
                        toast.show();
                        // Calls application.CCar.doPost with the client id as a string, then also
                        // appends a local copy so the list is current before that call returns.
                        application.CCar.doPost(""+application.clientid);
                        // The local item gets the submitted fields and the current brandselinx.
                        // Its id and devid are not set here.
                        ClientCarItem item = new ClientCarItem();
                        item.carno = carno;
                        item.engineno = engineno;
                        item.brand = brandselinx;
                        item.vincode = vincode;
                        item.buytime = buytime;
                        item.certime = certime;
                        item.baotime = baotime;
                        item.mode = mode;
                        application.clientcar.add(item);
                        int len = application.clientcar.size();
                        Log.d("aabbcc", "edit post!"+len);
                        // Finishing only on success keeps the form filled in when the server
                        // refuses it.
                        curact.finish();
                    }else{
                        Toast toast = Toast.makeText(curact, "新增失败", 3);
                        toast.show();
                    }

                } catch (JSONException e) {
                    Toast.makeText(curact, "新增失败", 3).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged. No toast is shown and the activity
                // stays open.
                Log.e("aabbcc", error.getMessage(), error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("carno", carno);
                map.put("clientid", ""+application.clientid);
                map.put("engineno", engineno);
                map.put("vincode", vincode);
                map.put("brand", ""+brandselinx);
                map.put("buytime", buytime);
                map.put("certime", certime);
                map.put("baotime",baotime);
                map.put("mode",mode);
                return map;
            }
        };
        requestQueue.add(stringRequest);
        return "123";
    }
    /**
     * Sends an edit-car POST for the record with the given server id and devid. On success it
     * updates the list item at careditindex in place. Like doPost, it returns a constant, and the
     * real outcome is handled asynchronously.
     */
    public String doPostmodify(final int id,final int devid,final String carno, final String engineno,
                               final String vincode, final String buytime, final String certime,
                               final String baotime,final String mobile,final String mode)
    {
        RequestQueue requestQueue = ((CtrApp)getApplication()).queue;
        String httpUrl = "https://carsvc.example:8080/svc/index.php/Home/Index/clientcaredit";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, httpUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("aabbcc", "response -> " + response);
                try {
                    JSONObject jo = new JSONObject(response);
                    int status = jo.getInt("status");
                    if(status == 1){
                        // Same call to application.CCar.doPost as after an add, passing the client
                        // id.
                        application.CCar.doPost(""+application.clientid);

                        // The "carinfo" preferences that onCreate reads are overwritten only when
                        // the edited car's devid equals application.userid.
                        if(devid == application.userid) {
                            SharedPreferences.Editor editor = getSharedPreferences("carinfo", MODE_PRIVATE).edit();
                            editor.putString("carno", carno);
                            editor.putString("engine", engineno);
                            editor.putString("vins", vincode);
                            editor.putString("baos", baotime);
                            editor.putString("cers", certime);
                            editor.putString("buys", buytime);
                            editor.putInt("brandinx", brandselinx);
                            // commit writes synchronously before the toast and finish, unlike
                            // apply, which writes in the background.
                            editor.commit();
                        }
                        Toast toast = Toast.makeText(curact, "修改成功", 3);
                        toast.show();
                        // Looks up the item by careditindex as it stands when the reply arrives,
                        // copies the submitted values into it and stores it back. mobile is
                        // overwritten with the value passed in, and the submit button passes null.
                        ClientCarItem item = application.clientcar.get(application.careditindex);
                        item.carno = carno;
                        item.devid = devid;
                        item.engineno = engineno;
                        item.brand = brandselinx;
                        item.vincode = vincode;
                        item.buytime = buytime;
                        item.certime = certime;
                        item.baotime = baotime;
                        item.mobile = mobile;
                        item.mode = mode;
                        application.clientcar.set(application.careditindex,item);
                        // On success the activity finishes. On failure the edits stay in the form.
                        curact.finish();
                    }else{
                        Toast toast = Toast.makeText(curact, "修改失败", 3);
                        toast.show();
                    }

                } catch (JSONException e) {
                    Toast.makeText(curact, "修改失败", 3).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // As with adding, failures are only logged. The user sees no message, and the list
                // and preferences are left unchanged.
                Log.e("aabbcc", error.getMessage(), error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", ""+id);
                map.put("devid", ""+devid);
                map.put("carno", carno);
                map.put("clientid", ""+application.clientid);
                map.put("engineno", engineno);
                map.put("vincode", vincode);
                map.put("brand", ""+brandselinx);
                map.put("buytime", buytime);
                map.put("certime", certime);
                map.put("baotime",baotime);
                map.put("mode",mode);
                return map;
            }
        };
        requestQueue.add(stringRequest);
        return "123";
    }

}
