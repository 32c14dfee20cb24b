/*
 * Runs a screen that drives a Bluetooth LE device through BluetoothLeService: onCreate binds the
 * service, and each button forwards a command constant (CAR_LOUCK, CAR_UNLOUCK, CAR_FIND,
 * CAR_START, CAR_UNSTART, postern) to it or opens a scan or password dialog. The chosen device
 * address is stored in the AppDAO row, and each address's 16-byte key and saved rssi are stored
 * through Ble_infoDAO. onResume reloads these and pushes the key and rssi into the service. It
 * reconnects when the service reports a disconnect, unless a manual scan is running. A receiver,
 * live only between onResume and onPause, reacts to the service's state-change broadcast by asking
 * for a pairing code or saving a new key. onStop sets the service's sendBroadcast_flag to true,
 * and onResume and onServiceConnected set it back to false.
 */
package com.calmero.aod;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albelio.orange.R;
import com.calmero.dao.AppDAO;
import com.calmero.dao.Ble_infoDAO;
import com.calmero.modl.Tb_app;
import com.calmero.modl.Tb_info;
import com.calmero.utils.ConvertUtils;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "UseSparseArrays", "CutPasteId" })
public class Maincontrol extends Activity 
{
    // Tag for every Log.e call below, including the messages that only record a caught exception.
    private final static String TAG = Maincontrol.class.getSimpleName();
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public static final String EXTRAS_BLUETOOTH_ADDRESS = "BLUETOOTH_ADDRESS";
    // Null until the asynchronous binding completes, and again after onServiceDisconnected or
    // onDestroy; onResume and onStop test it for null because they can run before the binding has
    // arrived.
    private BluetoothLeService mBluetoothLeService;
    // Set from the stored AppDAO row in onResume or from a scan result; used as the key for
    // Ble_infoDAO lookups, and an empty string means no device has been stored.
    private String mDeviceAddress;
    ConvertUtils convertUtils;
    
    // Compared as the literal 1 in onActivityResult, where a result of 0 (RESULT_CANCELED) means
    // the user declined to turn Bluetooth on.
    private static final int REQUEST_ENABLE_BT = 1;
    
	private RelativeLayout backgrund;
	private ImageView lockstateimage;
    private ImageView accstateimage;
    private Button button_find;
    private Button button_bleConnection;
    private Button button_start;
    private Button button_stop;
    private Button button_lock;
    private Button button_unlock;
    private Button button_Trunk;
    private TextView phongerssi;//手机当前信号强度
    private TextView saverssi;//已储存信号强度
    private TextView view_rssi;//对话框中的手机信号强度
    private TextView textprint1;
    private TextView textprint2;
    private TextView textprint3;
    private TextView textprint4;
    private TextView textprint5;
    private ImageView title_image;
    private Button set_nume;
    // Key buffer pushed into the service with updatecpyte; it is replaced only by a stored key of
    // exactly 16 bytes, so a stored value of another length leaves the previous contents in place.
    byte[] cpytebyte = new byte[16];
    
    private int width;
    private int height;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try {
	        // A window feature must be requested before setContentView, otherwise Android throws,
	        // so the order of these two lines matters.
	        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        setContentView(R.layout.act_bluetooth);
	        title_image = (ImageView) findViewById(R.id.title_image);
	        saverssi = (TextView) findViewById(R.id.saverssi);
	        button_lock = (Button) findViewById(R.id.button_lock);
	        button_unlock = (Button) findViewById(R.id.button_unlock);
	        button_find = (Button) findViewById(R.id.button_find);
	        button_start = (Button) findViewById(R.id.button_start);
	        button_stop = (Button) findViewById(R.id.button_stop);
	        button_Trunk = (Button) findViewById(R.id.button_Trunk);
	        button_bleConnection = (Button) findViewById(R.id.button_bleConnection);
	        set_nume = (Button) findViewById(R.id.set_nume);
	        // All eight buttons share one listener, which dispatches on the view id.
	        for (Button b : new Button[]{button_lock, button_unlock, button_find, button_start, button_stop, button_Trunk, button_bleConnection, set_nume})
	            b.setOnClickListener(ctrl);
	        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
            // BIND_AUTO_CREATE starts the service if needed; the binder arrives later in
            // mServiceConnection, so mBluetoothLeService may still be null during the first
            // onResume.
            bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
            
        } catch (Exception e)
        {
        // Any failure here is only logged; the activity stays open, possibly with no binding.
        Log.e(TAG, "Try--onCreate1");
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection()
    { 
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service)
        {
        	try 
        	{
	            // If initialize fails the activity finishes; otherwise it clears
	            // sendBroadcast_flag and asks the user to enable Bluetooth when it is off.
	            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
	            if (!mBluetoothLeService.initialize())
	            {
	                Log.e(TAG, "Unable to initialize Bluetooth");
	                finish();
	            }
	            else
	            {
	            	mBluetoothLeService.sendBroadcast_flag=false;
	            	 //初次开机进入app时提示打开蓝牙
	                if(!mBluetoothLeService.isBleopen())
	            	{
	            		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);//打开蓝牙
		        		startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
	            	}
	            }
	            Log.e(TAG, "initialize Bluetooth");
	            
	            // mDeviceAddress is filled in by onResume or by a scan result; without it there is
	            // nothing to connect to yet.
	            if (mDeviceAddress!= null)
	            {
		            mBluetoothLeService.connect(mDeviceAddress);
		            
		            // The current buffer is pushed first, so the service has a key even if no
		            // Ble_info row exists; a stored row then overrides it.
		            if(cpytebyte.length==16)
		            	mBluetoothLeService.updatecpyte(cpytebyte);
		            
		            Ble_infoDAO Ble_info = new Ble_infoDAO(Maincontrol.this);//查找是否有保存数据
			        Tb_info tb_i=Ble_info.find(mDeviceAddress);
			        if(tb_i!=null)
			        {
			        	// A stored key of any other length is ignored, but the buffer is still
			        	// pushed again together with the saved rssi.
			        	if(tb_i.getcpyte().length==16)
			        		cpytebyte=tb_i.getcpyte();
			        	mBluetoothLeService.updatecpyte(cpytebyte);
			        	mBluetoothLeService.wirterssi(tb_i.getrssi());
			        }
			        Ble_info.close();
	            }
	            
        	}catch (Exception e) {
                Log.e(TAG, "Try--onServiceConnected");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            // Clearing the reference makes the null checks in onResume and onStop skip the service
            // after it goes away.
            mBluetoothLeService = null;
        }
    };
    
    // On the state-change action the receiver checks two service flags: a password update opens
    // the pairing dialog, and a key update copies the service's AES key into the per-address
    // Ble_info row.
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	try {
	        final String action = intent.getAction();        
	        if ("com.calmero.aod.STATECHANG".equals(action))
			{
				 if(mBluetoothLeService.state.isblepasswordupdate())
				 {
					 pairing();//弹出匹配码
				 }
				 
				 if (mBluetoothLeService.state.isblecryptkeyupdate())
				 {
					 byte [] bytearrys = mBluetoothLeService.getAEScpyte();
					 // Only a 16-byte key is saved, which matches the length the rest of this
					 // class accepts for cpytebyte.
					 if ((bytearrys != null)&&(bytearrys.length==16))
					 {
						 Ble_infoDAO infodb = new Ble_infoDAO(Maincontrol.this);
						 Tb_info info = new Tb_info();
						 info = infodb.find(mDeviceAddress);
						 // An existing row keeps its other columns and only its key changes;
						 // otherwise a new row is added holding just the address and the key.
						 if (info != null)
						 {
							 info.setcpyte(bytearrys);
							 infodb.update(info);
						 }
						 else
						 {
							 Tb_info info1 = new Tb_info();
							 
							 info1.setaddr(mDeviceAddress);
							 info1.setcpyte(bytearrys);
							 infodb.add(info1);
						 }
						 
						 infodb.close();
					 }
				 }
			}

	
		} catch (Exception e) {
			// Exceptions, including those from a service that is not yet bound, are only logged.
			Log.e(TAG, "Try--mGattUpdateReceiver");
		}
        }
    };

    // The filter holds a single action; it is registered in onResume and unregistered in onPause.
    private static IntentFilter makeGattUpdateIntentFilter()
    {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calmero.aod.STATECHANG");
        return intentFilter;
    }
    
    private final View.OnClickListener ctrl = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.button_lock: mBluetoothLeService.sendbluetoothdata(mBluetoothLeService.CAR_LOUCK); break;
            case R.id.button_unlock: mBluetoothLeService.sendbluetoothdata(mBluetoothLeService.CAR_UNLOUCK); break;
            case R.id.button_find: mBluetoothLeService.sendbluetoothdata(mBluetoothLeService.CAR_FIND); break;
            case R.id.button_start: mBluetoothLeService.sendbluetoothdata(mBluetoothLeService.CAR_START); break;
            case R.id.button_stop: mBluetoothLeService.sendbluetoothdata(mBluetoothLeService.CAR_UNSTART); break;
            case R.id.button_Trunk: mBluetoothLeService.sendbluetoothdata(mBluetoothLeService.postern); break;
            // Instead of sending a command, this button starts a device scan, and set_nume opens
            // the dialog that changes the password.
            case R.id.button_bleConnection: find(); break;
            case R.id.set_nume: updatepairing(); break;
            }
        }
    };

    private void select()
    {
    	
    }
    
    //启动对话框修改对时开锁密码
    private void updatepairing()
    {
    	LayoutInflater inflater=getLayoutInflater();
    	// The inflated layout holds two fields, the new password and the old one.
    	View layout = inflater.inflate(R.layout.twopasswordinput,(ViewGroup) findViewById(R.id.update));
    	final EditText n_edit = (EditText) layout.findViewById(R.id.editText_newpassword);
    	final EditText o_edit = (EditText) layout.findViewById(R.id.editText_oldpassword);
    	
    	
		AlertDialog.Builder mlog = new AlertDialog.Builder(this)
		.setTitle(R.string.uptateBLEpairingCode)
		.setView(layout);
        
		mlog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() 
		{
			  
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				String pw_new = n_edit.getText().toString().trim();
				String pw_old = o_edit.getText().toString().trim();
				
				
				// Both fields must be exactly 8 characters after trimming, or a toast is shown and
				// nothing is sent.
				if((pw_new.length() == 8) && (pw_old.length() == 8))//修改的密码只能是8位
				{
					// The old password comes first, then the new one; for example "12345678"
					// followed by "87654321" gives the 16-byte array "1234567887654321" for ASCII
					// digits.
					byte[] passwordarry =(pw_old+pw_new).getBytes();
					mBluetoothLeService.uppassword(passwordarry);
				}
				else//检查密码输入是否正确
	            {
					Toast.makeText(Maincontrol.this, R.string.DigitError, Toast.LENGTH_SHORT).show();
					
	            }
				
			}  
		})
		.setNegativeButton(R.string.Cancel, null)
		.show();  
    }
    
    //搜索从设备
    private void find()
    {	
       // The current link is dropped before scanning. Setting hand_operation stops onResume from
       // reconnecting to the old address while the scan screen is open.
       mBluetoothLeService.disconnect();
       mBluetoothLeService.ble_close();
       mBluetoothLeService.hand_operation = true;
       Intent intent = new Intent(this, DeviceScanActivity.class);
       // onActivityResult accepts the scan result only when both the request code and the result
       // code are 1815.
       startActivityForResult(intent,1815);
    }
    
    //对话框8位开锁密码输入
    private void pairing()
    {
    	final EditText edittext = new EditText(this);
		AlertDialog.Builder alerd=new AlertDialog.Builder(this);
		
		alerd.setPositiveButton("确认", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				String word = edittext.getText().toString().trim();
				// The entry is appended to itself, so an 8-character code such as "12345678"
				// becomes "1234567812345678". Only a 16-character result passes, which means only
				// 8-character entries are sent.
				word+=word;
	            if(word.length() ==16)
	            {
	            	byte[] passwordarry =word.getBytes();
	            	mBluetoothLeService.uppassword(passwordarry);
	            }
	            else
	            {
	            	Toast.makeText(Maincontrol.this, R.string.DigitError, Toast.LENGTH_SHORT).show();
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
        	public void onClick(View v)
        	{
        		// Tapping the field clears its hint.
        		edittext.setHint(null);//设置点击后提示自动消失
        	}
        	
        });
        AlertDialog dialog = alerd.create();
        dialog.show();
        
        // 稍后弹出软键盘
        final Timer timer=new Timer();
        // The keyboard is shown 499 ms after the dialog, on the Timer's background thread.
        timer.schedule(new TimerTask(){

			@Override
			public void run() 
			{
				// Cancelling inside run ends the timer's thread after this single execution.
				timer.cancel();
				InputMethodManager inputManager =
		                (InputMethodManager)edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		            inputManager.showSoftInput(edittext, 0);	
			}
        	
        }, 499);
    }

    //搜索的结果得出地址
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        try {
	        // The scan screen returns the chosen address in the "addr" extra, which is trimmed
	        // before it is saved.
	        if(requestCode==1815 && resultCode == 1815)
	        {
	        	
	        	mDeviceAddress = data.getStringExtra("addr").trim();
	        	Log.e(TAG, mDeviceAddress);
	    		// AppDAO.find takes no key and yields one row: its bleaddr is updated, or a new
	    		// row is created with obyte {-1,-1,-1} and the address.
	    		AppDAO pwdDAO = new AppDAO(this);
	            Tb_app tb_pwd = pwdDAO.find();
	            if(tb_pwd!=null)
	            {
	            	tb_pwd.setbleaddr(mDeviceAddress);
	            	pwdDAO.update(tb_pwd);
	            }
	            else
	            {
	            	Tb_app tb_pwd_new = new Tb_app();
	            	tb_pwd_new.setobyte(new byte[]{-1,-1,-1});
	            	tb_pwd_new.setbleaddr(mDeviceAddress);
	            	pwdDAO.add(tb_pwd_new);
	            }
	            pwdDAO.close();
	        	
	        }
	        // Cleared after any result, so the onResume that follows may reconnect automatically
	        // again.
	        mBluetoothLeService.hand_operation = false;
	        // Request 1 is REQUEST_ENABLE_BT and result 0 is RESULT_CANCELED; declining to enable
	        // Bluetooth closes the activity.
	        if(requestCode ==  1 && resultCode ==0)
			{
				finish();//蓝牙没打开退出程序
				
			}
        } catch (Exception e) {
            Log.e(TAG, "Try--onActivityResult");
            }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try{
        	AppDAO pwdDAO = new AppDAO(this);
            Tb_app tb_pw = pwdDAO.find();
            pwdDAO.close();
            if(tb_pw!=null)
            {
            	mDeviceAddress= tb_pw.getbleaddr();
            	// A non-empty address loads that device's key, title image and saved rssi; an
            	// empty one means no device is stored, and a bound service is disconnected.
            	if(mDeviceAddress.length()>0)
            	{
            		if(mDeviceAddress!=null)
            		{
		           		Ble_infoDAO Ble_inf = new Ble_infoDAO(this);
		           		Tb_info tb_in=Ble_inf.find(mDeviceAddress);
		           		Ble_inf.close();
		           		if(tb_in !=null)
		           		{
		           			if(tb_in.getcpyte().length==16)
		           				cpytebyte=tb_in.getcpyte();
		           			
				        	Log.e(TAG,"onResume,mDeviceAddress=''");
				        	title_image.setBackgroundResource(tb_in.getcar_image());
				        	
				        	saverssi.setText(tb_in.getrssi()+"dB");
		           		}
		           		
		           	}else
		           	{
		           		Log.e(TAG,"onResume,mDeviceAddress==null");
		                
		           	}
            	}
            	else
            	{
            		try{
            			if(mDeviceAddress.equals("")&&(mBluetoothLeService!=null))
            			{
	            			mBluetoothLeService.disconnect();
	            			
            			}
		           
					}catch (Exception e) {
	                     Log.e(TAG, "Try--onResume11");
	                 }
            	}
            
            	// The flag is cleared while the screen is in front; onStop sets it again.
            	if(mBluetoothLeService!=null)
            		mBluetoothLeService.sendBroadcast_flag=false;
            	
            }
        }catch (Exception e) 
        {
        	 Log.e(TAG,"Try--onResume1");
        }
        
        
        try{
            // Registered on every resume and removed in onPause, so state broadcasts are handled
            // only while the screen is active.
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
            Log.e(TAG,"onResume启动");
            
                
	        // This runs only when both the binding and the address are present; on the first
	        // resume the binding usually has not arrived, and onServiceConnected performs the same
	        // setup instead.
	        if(mBluetoothLeService!=null&&mDeviceAddress!=null)
	        {
	        	Ble_infoDAO Ble_info = new Ble_infoDAO(Maincontrol.this);//查找是否有保存数据
		        Tb_info tb_i=Ble_info.find(mDeviceAddress);
		        Ble_info.close();
		        if(tb_i!=null)
		        {
		        	if(tb_i.getcpyte().length==16)
		        		cpytebyte=tb_i.getcpyte();
		        	title_image.setBackgroundResource(tb_i.getcar_image());
		        	mBluetoothLeService.updatecpyte(cpytebyte);
		        	mBluetoothLeService.wirterssi(tb_i.getrssi());
		        	
		        	saverssi.setText(tb_i.getrssi()+"dB");
		        }
		        convertUtils = new ConvertUtils();
	            
	            
	            
		        // A reconnect happens only if the service reports a disconnect, an address is
		        // stored and no manual scan is running; the state is then marked as connecting so
		        // the next resume does not start a second connect.
		        if(mBluetoothLeService.state.isbledisconnected()&&(!mDeviceAddress.equals(""))&&(!mBluetoothLeService.hand_operation))
		        {
		        	mBluetoothLeService.connect(mDeviceAddress);
		        	mBluetoothLeService.state.setbleconnecting();
		        }
		        mBluetoothLeService.mUtils.updata();//返回时刷新服务界面
				
	        }else if(mBluetoothLeService==null)
			{
				Log.e(TAG,"onResume没读取rssi 没启动Service");
				
			}else
			{
				Log.e(TAG,"onResume没读取rssi 有启动Service");
				
			}
            
            if(mBluetoothLeService!=null)
            {
    			if(mBluetoothLeService.state.isbleconnected()||(!mBluetoothLeService.state.isbleconnecting()))
    			{
    			}
    			
	        	
	            // Asks to enable Bluetooth on every resume while it is off; declining ends the
	            // activity through onActivityResult.
	            if(!mBluetoothLeService.isBleopen())
				{
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);//打开蓝牙
	        		startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
					
				}
            		
            }
            
            
        } catch (Exception e)
        {
            Log.e(TAG, "Try--onResume");
        }
    }

    @Override 
    protected void onPause()
    {
        super.onPause();
        try {
	        // Pairs with registerReceiver in onResume; if that registration failed, the exception
	        // thrown here is caught and logged.
	        unregisterReceiver(mGattUpdateReceiver);
        } catch (Exception e) {
            Log.e(TAG, "onPause");
        }
    }
    
    
    @Override 
    protected void onDestroy()
    {
        super.onDestroy();
        try {
        	// The service's connection is closed before unbinding, and the reference is then
        	// cleared for any callbacks that come late.
        	if(mBluetoothLeService!=null) mBluetoothLeService.ble_close();
            unbindService(mServiceConnection);
            mBluetoothLeService = null;
        } catch (Exception e) {
            Log.e(TAG, "onDestroy");
        }
    }
    
    @Override
    protected void onStop() 
    {
        super.onStop();
        Log.e(TAG, "onStop");
       
        // Set while the screen is not visible; onResume and onServiceConnected clear it again.
        if(mBluetoothLeService!=null)
    		mBluetoothLeService.sendBroadcast_flag=true;
	        
    }
}
