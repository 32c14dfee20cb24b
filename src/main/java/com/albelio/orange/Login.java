/*
 * Runs the sign-in screen and keeps the session state in the CtrApp instance. onCreate clears
 * userid and wires the register, guest, forgot-password and login buttons, and onResume refills
 * the account field with the last saved username. A login click checks that both fields are filled
 * and calls doPost, which POSTs the credentials with a random limit token. On status 1 the
 * response is copied into CtrApp fields and into the login and carinfo SharedPreferences before
 * the screen closes; otherwise a toast or dialog reports the error. Back presses go to the home
 * screen instead of leaving this activity.
 */
package com.albelio.orange;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {
    CtrApp application;
    Login loginact;
    Dialog pdialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (CtrApp)getApplication();
        // Clearing userid on entry means any reader sees 0 until a login response sets it to the
        // server's devid.
        application.userid=0;
        setContentView(R.layout.act_login);
        EditText ettc =(EditText)findViewById(R.id.account_ed);
        loginact = this;
        // The generated key is only logged, not stored.
        Log.d("aabbcc",getOutTradeNo());
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();
        Button logbtn =  (Button)findViewById(R.id.button_login);
        Button probtn =  (Button)findViewById(R.id.problem_btn);
        probtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent reg1 = new Intent(Login.this,Reg.class);
                startActivity(reg1);
            }
        });
        Button experience_btn =  (Button)findViewById(R.id.experience_btn);
        experience_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest entry zeroes the user, client and account ids and writes a placeholder
                // plate text, meaning plate not set, with brand index 0 into carinfo. It then
                // unlocks and closes the screen without contacting the server.
                application.userid=0;
                application.clientid=0;
                application.acc=0;
                SharedPreferences savesplog = getSharedPreferences("login", 0);
                SharedPreferences.Editor editorslog = savesplog.edit();
                SharedPreferences carsp = getSharedPreferences("carinfo", 0);
                SharedPreferences.Editor editor = carsp.edit();
                editor.putString("carno","未设置车牌");
                editor.putInt("brandinx",0);
                editor.commit();
                application.isLocked=false;
                loginact.finish();
            }
        });
        Button forgetbtn =  (Button)findViewById(R.id.forget_btn);
        forgetbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this,Forgetpwd.class);
                startActivity(intent);
            }
        });
        logbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLocked is cleared before the field checks, so it stays cleared even when an
                // empty field stops the login.
                application.isLocked=false;
                EditText devet = (EditText) findViewById(R.id.account_ed);
                EditText pwdet = (EditText) findViewById(R.id.password_ed);
                String devid = devet.getText().toString();
                String passwd = pwdet.getText().toString();
                if(devet.getText().length()==0) {
                    Toast toast = Toast.makeText(loginact, "请输入账号", 3);
                    toast.show();
                    return;
                }
                if(pwdet.getText().length()==0) {
                    Toast toast = Toast.makeText(loginact, "请输入密码", 3);
                    toast.show();
                    return;
                }
                // A password equal to this fixed string selects mode 0; any other password selects
                // mode 1.
                if(passwd.equals("12345678")) {
                    doPost(devid, passwd, 0);
                }else
                {
                    doPost(devid, passwd,1);
                }
            }
        });
        logbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing lowers the button background alpha to 180, and release or cancel
                // restores 255. Returning false keeps the click listener working.
                if (event.getAction() == MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL) {
                    Log.d("test","cansal button ---> cancel");
                    v.getBackground().setAlpha(255);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d("test","cansal button ---> down");
                    v.getBackground().setAlpha(180);
                }

                return false;
            }
        });
    }
    /**
     * Builds a 16-character key from a yyMMddHHmmss timestamp (12 digits) followed by the first
     * four characters of a random int. Those characters may start with a minus sign, e.g. a random
     * value of -123456 contributes -123.
     */
    private String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 16);
        return key;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean is_exit = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent_Main = new Intent(Intent.ACTION_MAIN);
            intent_Main.addCategory(Intent.CATEGORY_HOME);
            intent_Main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent_Main);
            is_exit = true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return is_exit;
    }
    /**
     * username and password are final because the response listener and getParams read them after
     * this method has returned.
     */
    public  String doPost(final String username, final String password,final int mode){

        String url="https://server.example:8080/app/index.php/Home/Orange2/clientlogin";

        SharedPreferences selogin = getSharedPreferences("login",0);
        String echolimit = selogin.getString("limit"+username,"");
       if(!echolimit.isEmpty()) {//有登陆限制

        }
        RequestQueue requestQueue = ((CtrApp)getApplication()).queue;

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("aabbcc", "response -> " + response);
                        JSONObject myJsonObject;
                        try {
                            myJsonObject = new JSONObject(response);
                             int value1 =myJsonObject.getInt("status");
                            if(value1==1) {
                                int clientid=myJsonObject.getInt("clientid");
                                String mobile =myJsonObject.getString("mobile");
                                application.devnumber = myJsonObject.getString("devnumber");
                                application.servtime =myJsonObject.getInt("endtime");
                                // The server's limit value is saved per username under the key
                                // limit plus the name, e.g. user abc gives key limitabc.
                                String echolimit = myJsonObject.getString("limit");
                                application.clientid = clientid;
                                application.username=username;
                                application.userid =  myJsonObject.getInt("devid");
                                SharedPreferences otherf = getSharedPreferences("login",0);
                                SharedPreferences.Editor  editor = otherf.edit();
                                editor.putString("username",username);
                                editor.putString("password",password);
                                // The login time is stored in whole seconds, e.g. 5,999 ms becomes
                                // 5.
                                long millis = System.currentTimeMillis();
                                long seconds = millis/1000;
                                editor.putLong("logintime",seconds);
                                editor.putInt("devid",application.userid);
                                editor.putString("devnumber",application.devnumber);
                                editor.putString("limit"+username,echolimit);
                                editor.commit();

                                application.clientmobile = mobile;

                                application.clientlogin();//client login
                                application.CCar.doPost(""+clientid);
                                application.prov = myJsonObject.getInt("prov");
                                // prov 1 also opens BandAdmin. In either case the car info is
                                // still saved and this screen is finished afterwards.
                                if(application.prov==1){
                                    Intent mainIntent = new Intent(Login.this, BandAdmin.class);
                                    startActivity(mainIntent);
                                }
                                SharedPreferences carsp = getSharedPreferences("carinfo",0);
                                SharedPreferences.Editor editorr = carsp.edit();
                                editorr.putString("carno",myJsonObject.getString("carno"));
                                editorr.putInt("brandinx",myJsonObject.getInt("carbrand"));
                                editorr.commit();
                                loginact.finish();
                            }else
                            {
                                // Error 0 means a wrong username or password. Any other code shows
                                // the login-restricted dialog asking to clear the restriction.
                                int errcode =myJsonObject.getInt("error");
                                if(errcode==0){
                                    Toast toast = Toast.makeText(loginact, "用户或密码错误", 3);
                                    toast.show();
                                }else {
                                    promptstring("登陆受限,请清除登陆限制");
                                }
                            }

                        } catch (JSONException e) {
                            // A malformed body or missing key stops processing here. With status 1
                            // the login preferences may already be committed while the screen
                            // stays open.
                            Log.e("aabbcc", e.getMessage(), e);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                // A new random limit from 0 to 9999 is generated when Volley asks for the body. It
                // is stored in application.limit and sent with the credentials.
                Random ran = new Random();
                int limit =   ran.nextInt(10000);
                application.limit = limit;
                Map<String, String> map = new HashMap<String, String>();
                map.put("username", username);
                map.put("password", password);
                map.put("limit",""+limit);
                return map;
            }
        };
        // The first attempt has a 6000 ms timeout and there is one retry. The backoff multiplier
        // 1.0 adds the current timeout again, so the retry waits 12000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(6000,1,1.0f));
        requestQueue.add(stringRequest);

        return "123";
    }
    /**
     * Shows a one-button dialog titled login restricted with the given message; the button only
     * dismisses it.
     */
    void promptstring(String promt)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("登陆受限");
        builder.setMessage(promt);

        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                return;
            }
        });



        builder.show();
    }
    @Override
    protected void onResume() {
        // Prefills the account field with the username saved by the last successful login. This
        // happens on every resume, including on return from the register or forgot-password
        // screens.
        SharedPreferences selogin = getSharedPreferences("login",0);
        String useranme  = selogin.getString("username","");
        if(!useranme.isEmpty() ) {//已经记住用户名
            EditText devet = (EditText) findViewById(R.id.account_ed);
            devet.setText(useranme);
        }

        super.onResume();
    }
}
