/*
 * Bluetooth screen for scanning, pairing and changing the pairing code of a BLE device through the
 * service held in application. Two buttons open DeviceScanActivity, and a result code of 1815 from
 * it triggers a connect to the returned address. The other two buttons open dialogs that send a
 * 16-byte code to uppassword. Pairing success is judged by rightN being above 3 after a fixed
 * wait. A receiver for BLEPAIR_UPDATE_ACTION reopens the pairing dialog, and the shared exitcnt
 * lets a successful pairing close screens as they resume.
 */
package com.albelio.orange;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calmero.aod.DeviceScanActivity;

import java.util.Timer;
import java.util.TimerTask;

public class Bluetooth extends BaseAct{
	Activity curact;
	ProgressDialog MyDialog;
	/**
	 * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired:
	 * unregistering a receiver that was never registered throws.
	 */
	BlePairBroadcastReceiver mblepairrc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bluetooth);
		Button bluetooth_btn01 =(Button)findViewById(R.id.bluetooth_btn01);
		Button bluetooth_btn02 =(Button)findViewById(R.id.bluetooth_btn02);
		Button bluetooth_btn03 =(Button)findViewById(R.id.bluetooth_btn03);
		Button bluetooth_btn04 =(Button)findViewById(R.id.bluetooth_btn04);	
		bluetooth_btn01.setOnClickListener(btnlsn);
		bluetooth_btn02.setOnClickListener(btnlsn); 
		bluetooth_btn03.setOnClickListener(btnlsn);  
		bluetooth_btn04.setOnClickListener(btnlsn);  		
		curact = this;
        Button enterbtn = (Button)findViewById(R.id.time_backbtn);
    	enterbtn.setOnClickListener(new OnClickListener() {
    	    public void onClick(View v) {
    			curact.finish();
    	    }
    	});
    	// Any broadcast with this action opens the pairing dialog while the activity exists.
    	mblepairrc = new BlePairBroadcastReceiver();
    	IntentFilter filter1 = new IntentFilter();
    	filter1.addAction("BLEPAIR_UPDATE_ACTION");
    	registerReceiver(mblepairrc, filter1);
    }
    

    @Override  
    protected void onDestroy() {
       super.onDestroy();   
       unregisterReceiver(mblepairrc);
    }
    
	/**
	 * Asks for the old and new codes; each must be exactly 8 characters after trimming.
	 */
	private void updatepairing()
	{
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.twopasswordinput,
		                               (ViewGroup) findViewById(R.id.update));
		final EditText n_edit = (EditText) layout.findViewById(R.id.editText_newpassword);
		final EditText o_edit = (EditText) layout.findViewById(R.id.editText_oldpassword);

		n_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		o_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());

		AlertDialog.Builder mlog = new AlertDialog.Builder(this)
		                                          .setTitle(R.string.uptateBLEpairingCode)
		                                          .setView(layout);	    
		
		mlog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
					String pw_new = n_edit.getText().toString().trim();
					String pw_old = o_edit.getText().toString().trim();
					if ((pw_new.length() != 8) || (pw_old.length() != 8)) 
					{		
						Toast.makeText(Bluetooth.this, R.string.DigitError, Toast.LENGTH_SHORT).show();			
					} 
					else 
					{
						// Old then new are joined into one 16-character string, e.g. 11112222 and
						// 33334444 give 1111222233334444, which is sent as its bytes in the
						// default charset.
						String word = new String((pw_old+pw_new));				
						byte[] passwordarry = word.getBytes(); 
						application.mBluetoothLeService.uppassword(passwordarry);
						MyDialog = ProgressDialog.show(curact, null, " 正在更改配对 ... ", true);   
						// The progress dialog closes after 3000 ms, whatever the device replied.
						new Handler().postDelayed(new Runnable() {  
						      public void run() { 
						    	  MyDialog.dismiss();  
						      }
						    }, 3000);
					}
			}
		}).setNegativeButton(R.string.Cancel,null).show();

	}

	private void pairing() 
	{
		// Single masked field for the pairing code.
		final EditText edittext = new EditText(this);
		edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		AlertDialog.Builder alerd = new AlertDialog.Builder(this);
		alerd.setPositiveButton("确认", new DialogInterface.OnClickListener() 
		{
		public void onClick(DialogInterface dialog, int which) {
			String word =edittext.getText().toString().trim();
			// The code is doubled, so an 8-character entry such as 12345678 becomes
			// 1234567812345678, which passes the 16-character check; any other length is rejected.
			word += word;
			// rightN above 3 means pairing already succeeded, so nothing is sent.
			if(application.mBluetoothLeService.rightN>3)
				Toast.makeText(Bluetooth.this, "已配对成功", Toast.LENGTH_SHORT).show();
			else
			{
				if(word.length() == 16){
				byte[] passwordarry = word.getBytes(); 
				application.mBluetoothLeService.uppassword(passwordarry);
				Log.d("aabbcc","pairing blue tooth");
				MyDialog = ProgressDialog.show(curact, null, " 正在配对 ... ", true);
				// After 10000 ms, rightN is read again to choose between the success message and
				// the wrong-code message.
				new Handler().postDelayed(new Runnable() {  
				      public void run() {  
				    	  // Skip if the user has left this screen, since a dialog cannot be shown
				    	  // on a finishing activity.
				    	  if(isFinishing() || isDestroyed()) return; //已离开本界面
				    	  MyDialog.dismiss();
						AlertDialog.Builder alerd = new AlertDialog.Builder(curact);
						alerd.setTitle("配对码");
						if(application.mBluetoothLeService.rightN>3)
						{
						 alerd.setMessage("配对成功");
						 alerd.setPositiveButton("是", new DialogInterface.OnClickListener()  
						     {   
						      public void onClick(DialogInterface dialog, int which)   
						      {  	    	 
						    	   // Finishes this screen, then sets exitcnt to 1 so that the next
						    	   // onResume that checks exitcnt also finishes its screen.
						    	   Bluetooth.this.finish();
						    	   application.exitcnt = 1;
						      }   
  
						     });
						}
						else
						{
						 alerd.setMessage("配对码不正确");
						 alerd.setPositiveButton("是", new DialogInterface.OnClickListener()  
						     {   
						      public void onClick(DialogInterface dialog, int which)   
						      {  	    	 
						      }   
  
						     });						
						}
						 alerd.show();
				      }
				    }, 10000);
				}
				else
					Toast.makeText(Bluetooth.this, R.string.DigitError, Toast.LENGTH_SHORT).show();
			}
				   		

			}
		});
		alerd.setView(edittext);
		alerd.setTitle(R.string.pairingbluetooth);
		alerd.setNegativeButton(R.string.Cancel, null);
		edittext.setHint(R.string.pleasepairingnumber);
		edittext.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				edittext.setHint(null);
			}
		});
		alerd.create().show();
		//弹出键盘
		final Timer timer = new Timer();
        // After 499 ms the soft keyboard is shown for the field, giving the dialog time to appear;
        // the timer cancels itself so it runs once.
        timer.schedule(new TimerTask() {  
      public void run() {  
          timer.cancel();
          InputMethodManager inputManager = 
              (InputMethodManager)edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
          inputManager.showSoftInput(edittext, 0); 
      }  
                },499);
	}	

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume consumes one pending exit: with exitcnt at 1, this screen finishes and the
		// count drops to 0.
		if(application.exitcnt>0){
			application.exitcnt--;
			finish();
		}
	}
	
	/**
	 * Shared by the four buttons: btn01 and btn02 open the same scan screen, btn03 pairs, and
	 * btn04 changes the code.
	 */
	OnClickListener btnlsn = new OnClickListener() 
	{
		public void onClick(View v) 
		{
			switch (v.getId()) {					
			case R.id.bluetooth_btn01:						
				Intent intent = new Intent(curact, DeviceScanActivity.class);								
				startActivityForResult(intent, 1);			
				break;						
			case R.id.bluetooth_btn02:						
				Intent intent1 = new Intent(curact, DeviceScanActivity.class);								
				startActivityForResult(intent1, 1);			
				break;						
			case R.id.bluetooth_btn03:			
				pairing();						
				break;						
			case R.id.bluetooth_btn04:			
				updatepairing();						
				break;							
				default:
					break;
			}		
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1815 counts as a chosen device, and its "addr" extra is passed to
		// connect; the request code is not checked.
		if (resultCode == 1815)
			application.mBluetoothLeService.connect(data.getStringExtra("addr"));
	}

	/**
	 * Opens the pairing dialog each time the pairing update broadcast arrives.
	 */
	class BlePairBroadcastReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {
        	Log.d("aabbcc","BlePairBroadcastReceiver");
        	pairing();
        }
    }	

}
