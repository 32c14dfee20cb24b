/*
 * Lets the signed-in user change their password after checking the form against the username and
 * password saved in the "login" preferences. The saved values are read once in onCreate and the
 * send button compares them with the inputs in order: username, old password, then the two
 * new-password fields. Only when all three match does doPost send the stored username, old
 * password and new password to the server. On success the new credentials are written back to
 * "login" and a dialog takes the user to the Login screen and closes this one.
 */
package com.albelio.orange;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class Changepwd extends BaseAct {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_changepwd);
        final TextView  usernamev=(TextView)findViewById(R.id.username );
        final EditText oldpassword=(EditText)findViewById(R.id.oldpassword );
        final EditText  password=(EditText)findViewById(R.id.password );
        final EditText  passwordn=(EditText)findViewById(R.id.passwordn );
        final Button exitbtn = (Button )findViewById(R.id.time_backbtn);
        exitbtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                curact.finish();
            }
        });
        SharedPreferences read = getSharedPreferences("login", 0);
        // Read once when the screen is created; later changes to the preferences are not seen by
        // the checks below.
        final String rpwd= read.getString("password", "");
        final String rusername= read.getString("username", "");
        // usernamev is a TextView filled with the saved name, so the username check normally
        // passes.
        usernamev.setText(rusername);
        final Button postbtn = (Button )findViewById(R.id.button_enter);
        postbtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                String usernames=usernamev.getText().toString();
                String passwords=password.getText().toString();
                String passwordns=passwordn.getText().toString();
                String oldepasswords=oldpassword.getText().toString();
                // Only the first failing check shows a toast; later checks are skipped.
                if(!rusername .equals(usernames)) {
                    Toast toast = Toast.makeText(curact, "原用户名不对", 4);
                    toast.show();
                }else
                  if(!rpwd.equals(oldepasswords)) {
                      Toast toast = Toast.makeText(curact, "原密码不对", 4);
                      toast.show();
                  }else
                     if(!passwords.equals(passwordns)) {
                         Toast toast = Toast.makeText(curact, "两次密码不一致", 4);
                         toast.show();
                     }else {
                         // Sends the stored username and password, which at this point equal the
                         // typed ones, plus the confirmed new password.
                         doPost(rusername, rpwd, passwordns);
                     }
            }
        });
    }
    public String doPost(final String username,final String  password,final String  passwordnew) {
        // The empty initial value is always replaced by url0.
        String  url="";
        String url0="https://tbox.example:8080/carapp/index.php/Home/Index/clientmodify";
        url=url0;
        //02 配置驱动 通过RequestQueue把请求加入到一个请求队列中，Volley框架会在后台予以执行
        RequestQueue requestQueue = ((CtrApp)getApplication()).queue;

        //03 配置StringRequest
        // 3.1 StringRequest构造函数，参数分别为：请求的类型，请求的地址，服务器响应成功的回调，服务器响应失败的回调
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override  //3.1.1 repons正常解析
            public void onResponse(String response) {
                Log.d("aabbcc", "response -> " + response);
                JSONObject myJsonObject;
                try {
                    myJsonObject = new JSONObject(response);
                    int status = myJsonObject.getInt("status");
                    // Only status 1 counts as success; any other value or a body that is not JSON
                    // shows the same error toast.
                    if (status == 1) {

                        // The "login" preferences hold the new password before the Login screen is
                        // opened.
                        SharedPreferences.Editor editor = getSharedPreferences("login", 0).edit();
                        editor.putString("username", username);
                        editor.putString("password", passwordnew );
                        editor.commit();
                        AlertDialog.Builder builder=new AlertDialog.Builder(curact);
                        builder.setTitle("修改成功");
                        builder.setMessage("修改用户密码成功");
                        builder.setPositiveButton("是", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(curact, Login.class);
                                startActivity(intent);
                                // Finishing after starting Login removes this screen from the back
                                // stack.
                                curact.finish();
                            }
                        });
                        builder.show();
                    } else {
                        Toast toast = Toast.makeText(curact, "修改用户密码错误", 4);
                        toast.show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(curact, "修改用户密码错误", 3).show();
                }
            }
        }, new Response.ErrorListener() {   //3.1.2 服务器响应出错
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("aabbcc", error.getMessage(), error);
            }
        }) {   //3.1.3 返回输入的请求参数
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("username", username);
                map.put("password", password);
                map.put("passwordnew", passwordnew);
                return map;
            }
        };

        //04 发送请求
        requestQueue.add(stringRequest);
        // The returned string is constant; the outcome is reported only through the listeners.
        return "123";
    }

}
