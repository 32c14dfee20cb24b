/*
 * Menu screen with four option buttons and a back area, all sharing one click listener that
 * branches on the view id. The endorsement button opens IllegalQuery, the bluetooth button opens
 * Bluetooth, air and control show the same "coming soon" notice, and the back area closes the
 * screen. On each resume it checks a shared exit counter on the application object and may close
 * itself.
 */
package com.albelio.orange;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class More02 extends BaseAct {

	Button endorsement ;
	Button air ;
	Button control ;
	Button bluetooth ;
	/**
	 * Holds this activity so the anonymous listener can use it as the Context for intents and
	 * dialogs and can finish it.
	 */
	Activity curact;
	LinearLayout more2_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more02);
		curact = this;

		endorsement = (Button) findViewById(R.id.endorsement);
		air = (Button) findViewById(R.id.air);
		control = (Button) findViewById(R.id.control);
		bluetooth = (Button) findViewById(R.id.bluetooth);
		more2_btn = (LinearLayout ) findViewById(R.id.more2_btn);

		endorsement.setOnClickListener(mmbtnlsn);
		air.setOnClickListener(mmbtnlsn);
		control.setOnClickListener(mmbtnlsn);
		bluetooth.setOnClickListener(mmbtnlsn);
		more2_btn.setOnClickListener(mmbtnlsn);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A positive counter makes this screen close itself and use up one step of the count.
		// Example: with exitcnt at 1 it drops to 0, is set to -1, and the screen finishes. A value
		// of 0 or -1 leaves the screen open.
		if(application.exitcnt>0){
			application.exitcnt--;
			if(application.exitcnt==0){
				application.exitcnt=-1;
			}
			this.finish();
		}
	}

	/**
	 * Registered on all five views in onCreate. Views not handled here fall to the default case
	 * and do nothing.
	 */
	View.OnClickListener mmbtnlsn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent ;
			switch (v.getId()) {
			case R.id.endorsement:
				intent = new Intent(curact,IllegalQuery.class);
				startActivity(intent);
				break;
			case R.id.air:
				// The air and control cases build identical dialogs. The positive button's handler
				// is empty, so tapping it only dismisses the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(curact);
				builder.setTitle("敬请期待");
				builder.setMessage("功能完善中，敬请期待");
				builder.setPositiveButton("是", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
				break;
			case R.id.control:
				AlertDialog.Builder builder1 = new AlertDialog.Builder(curact);
				builder1.setTitle("敬请期待");
				builder1.setMessage("功能完善中，敬请期待");
				builder1.setPositiveButton("是", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder1.show();
				break;
			case R.id.bluetooth:
				intent = new Intent(curact,Bluetooth.class);
				startActivity(intent);
				break;
				case R.id.more2_btn:
					curact.finish();
					break;
			default:
				break;
			}

		}
	};
}
