/*
 * Places a phone call to a fixed support number from either of two buttons, which share the same
 * listener class. When the CALL_PHONE permission is already granted, a tap starts ACTION_CALL at
 * once. Without it, the tap either shows a toast and opens this app's settings page or asks for
 * the permission, and no call is placed on that tap.
 */
package com.albelio.orange;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class Call extends BaseAct {
    /**
     * Request code passed with the permission request so its result can be told apart from other
     * requests.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_call);
        curact = this;
        Button enterbtn = (Button) findViewById(R.id.time_backbtn);
        enterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curact.finish();
            }
        });

        Button  callfae01 = (Button) findViewById(R.id.callfae);
        Button  callfae02= (Button) findViewById(R.id.callbtn);
        callfae01.setOnClickListener(new MyClickListener());
        callfae02.setOnClickListener(new MyClickListener());
    }

    /**
     * An inner class rather than a static one, so it can use Call.this as the context for
     * permission checks and toasts.
     */
    class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (ContextCompat.checkSelfPermission(Call.this,
                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(Call.this,
                        Manifest.permission.CALL_PHONE)) {

                    Toast.makeText(Call.this, "请授权！", Toast.LENGTH_LONG).show();
                    //. 引导用户到设置中去进行设置
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package URI naming this app makes the details settings page open for this
                    // app.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(Call.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE );

                }
            } else {
                //直接拨打
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+"4001234567"));
                // ACTION_CALL dials immediately without the dialer's confirmation step, which is
                // why CALL_PHONE is checked first.
                startActivity(intent);
            }

        }
    }
}
