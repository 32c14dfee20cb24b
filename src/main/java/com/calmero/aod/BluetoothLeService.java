/*
 * Keeps one BLE GATT link to a remote device for bound in-process clients, records its status in a
 * State object and announces changes by broadcast. A client binds through LocalBinder, calls
 * initialize to get the adapter, then connect with a 17-character address. Once connected, the
 * GATT callback discovers services, enables notifications on one characteristic and passes each
 * notified frame to recdatahandle. That handler decrypts frames with the Aes128 instance, updates
 * key and lock state and keeps the random bytes that sendbluetoothdata later encrypts together
 * with the reversed device address and a two-byte command. Sending needs notification setup to
 * have run first, because that step is what stores the characteristic that writes go to.
 */
package com.calmero.aod;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.albelio.orange.R;
import com.calmero.utils.Aes128;
import com.calmero.utils.ConvertUtils;
import com.calmero.utils.State;
import com.calmero.utils.Utils;

import java.util.UUID;

//4.3及以上才支持BLE通信
@SuppressLint({"NewApi","UseSparseArrays"})
public class BluetoothLeService extends Service {
    private final static String TAG = BluetoothLeService.class.getSimpleName();

	public Utils mUtils;
	
	// Created in onCreate and shared by the GATT callback, the frame handler and the connect
	// methods; broadcastUpdate sends nothing unless its isupdate check passes.
	public State state;

	// Action of the broadcast sent after connection changes and after each decoded frame.
	public final static String STATECHANG = "com.calmero.aod.STATECHANG";
	private Notfi notfi;


	private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    public BluetoothGatt mBluetoothGatt;
    private BluetoothDevice device;
    private BluetoothGattCharacteristic characteristic;
    private Aes128 aes_128 = new Aes128();
    private int saverssi = -50;
    // Six bytes parsed from the address given to connect; sendbluetoothdata copies them in reverse
    // order into the plaintext.
    private byte[] deviceaddr = new byte[6];
    private byte[] bluetoothaddr = new byte[6];
    // First six decrypted bytes of the previous 0xca frame, compared byte by byte with the next
    // frame's bytes to update rightN.
    private byte[] oldkey = new byte[6];
    // Each 0xca frame moves randatanew into randataold before filling randatanew, so commands are
    // built from the random bytes of the frame before the latest one.
    private byte[] randatanew = new byte[8];
    private byte[] randataold = new byte[8];
    private int rssidaley;
    // temprssi holds the last value from onReadRemoteRssi and is what readrssi returns;
    // phongerecrssi holds byte 0 of the last 20-byte frame.
    public int temprssi,phongerecrssi;
	//for whithdevice.
    public final int CAR_LOUCK = 1;
    public final int CAR_UNLOUCK = 2;
    public final int CAR_FIND = 3;
    public final int CAR_START = 4;
    public final int CAR_UNSTART = 5;
    // Set to 2 once ble_sound sees a connected state and to 0 once it sees a disconnected one, so
    // a broadcast goes out only when this value changes.
    private int blestareflag = 0;
    
  //DOOR
    public final int postern = 6;
    
    // Sixteen key bytes taken from a 0xac frame; they are installed into aes_128, stored as hex
    // under the device address and returned by getAEScpyte.
    private byte[] cryptkey = new byte[16];
    public boolean hand_operation = false;
    
    
    // Passed to connectGatt as autoConnect; false requests a direct connection attempt rather than
    // a background one.
    private final static boolean AUTOCONNECT = false;
    // While true, broadcastUpdate sends nothing.
    public boolean sendBroadcast_flag = false;
    
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
    	@Override
    	public void onConnectionStateChange(BluetoothGatt gatt, int status,
    			int newState) {  
    		// A connect counts only with GATT_SUCCESS, while a disconnect is accepted whatever the
    		// status; every path still ends in a broadcast.
    		if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) { 
    			state.setbleconnected();
    			mBluetoothGatt.discoverServices();
    		}else	
    		if(newState == BluetoothProfile.STATE_DISCONNECTED){
    			state.setbledisconnected(); 
    			Log.e(TAG, "蓝牙断开---mGattCallback");
    			// Re-reads the characteristic from the cached services to turn notifications off;
    			// any exception there is logged and ignored.
    			setCharacteristicNotification(false);
    		}
    		//通知连接状态变化。
    		broadcastUpdate(STATECHANG);
    	}    
    	@Override    
    	public void onServicesDiscovered(BluetoothGatt gatt, int status) { 
   			// Stops a discovery result that arrives after a disconnect from turning notifications
   			// back on.
   			if (state.isbleconnected())	setCharacteristicNotification(true);
    	} 
    	@Override
    	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) { 
    		temprssi = rssi;
    		state.setrssi(rssi);
    	}
    	@Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status){ 
            Log.e(TAG,"蓝牙发送完成="+status);
        }         
    	@Override
    	public void onCharacteristicChanged(BluetoothGatt gatt,  
    			BluetoothGattCharacteristic characteristic) {  
			Log.d("aabbcc",gatt.toString());
    		recdatahandle(characteristic.getValue());
    		// Each notification triggers an RSSI read, whose result arrives in onReadRemoteRssi.
    		mBluetoothGatt.readRemoteRssi();
			resetBlecount = 4;
    	} 	    	
    	
    }; 
    //服务本地绑定
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }
    // Returned from onBind so clients in the same process call the service object directly.
    private final IBinder mBinder = new LocalBinder();
    //基础函数
    @Override	
    public void onCreate() {
        // All three objects are built in one try, so a failure leaves the later fields null and is
        // only logged.
        try{
        	notfi= new Notfi(this);
        	mUtils = new Utils(this);
        	state = new State();
		}catch(Exception e){
			Log.e(TAG,"Try--onCreate");
		}
        try{
			// Kept in its own try so a notification failure does not affect the objects built
			// above.
			notfi.showButtonNotify();
		}catch(Exception e){
			Log.e(TAG,"Try--onCreate1");
		}
    }
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	try{
    		// cancelAll removes every notification posted through this manager, not just notifyId.
    		notfi.Close();
		}catch(Exception e){
			Log.e(TAG,"Try--onDestroy");
		}
            }
    //内部函数：
    
    //----通知栏----
	@SuppressLint("HandlerLeak")
	public class Notfi{
		NotificationCompat.Builder mBuilder ; 
		/**通知ID**/
		int notifyId = 101;
		/**通知栏按钮广播**/
		public final static String ACTION_BUTTON = "hwjmButtonClick";
		
		public final static String ACTION_TIME = "hwjmTIME";
		/**通知栏按钮传递的参数**/
		public final static String INTENT_BUTTONID_TAG = "ButtonId";
		/**蓝牙按钮ID**/
		public final static int BUTTON_ble_ID = 1;
		/**ACC按钮ID**/
		public final static int BUTTON_acc_ID = 2;
		/**锁按钮ID**/
		public final static int BUTTON_lock_ID = 3;
		private final static boolean SCREEN_ON = true;
		private final static boolean SCREEN_OFF = false;
		/**通知栏管理**/
		private NotificationManager mNotificationManager;
		/**锁屏状态**/
		boolean screenflag = true;
	    private Context context;
		private Notification notify;
		/**
		 * Uses the enclosing service's getSystemService, so it must be built from a created
		 * service, as onCreate does.
		 */
		public Notfi(Context context) { 	
			this.context = context; 
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
        public void Close(){
        	mNotificationManager.cancelAll();;
        }
		public void showButtonNotify() {
			mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.is_aod)
					.setContentTitle("Orange").setContentText("蓝牙服务运行中").setContentIntent(getDefalutIntent(0));
			notify = mBuilder.build();
			// A fixed id, so calling this again replaces the same entry instead of adding another.
			mNotificationManager.notify(notifyId, notify);
		}
        public PendingIntent getDefalutIntent(int flags) {
         // Request code 1 with an empty Intent; showButtonNotify passes 0 as flags.
         PendingIntent pendingIntent= PendingIntent.getActivity(context, 1, new Intent(), flags);
         return pendingIntent;
        } 
        
	}
	
	//内部接口使用
	public void wirterssi(int rssi){
		 saverssi = rssi;
	}
	public int readrssi(){
		return temprssi;
	}
	// Stores cryptkey as hex in the private "ble" preferences, with the current device address as
	// the key; commit writes synchronously.
	void writeprefencecypte(){	
		Log.d("aabbcc","xx");
    	ConvertUtils utils = new ConvertUtils();
		SharedPreferences.Editor editor = getSharedPreferences("ble",Context.MODE_PRIVATE).edit();
		editor.putString(mBluetoothDeviceAddress, utils.byte2HexStr(cryptkey));
		Log.d("aabbcc","xx"+":"+mBluetoothDeviceAddress+" key"+":"+cryptkey.toString());
		Log.d("aabbcc","xx"+":"+mBluetoothDeviceAddress+" key saved");
		// Converts a fixed two-byte array to hex and back only for logging; it does not change
		// what is stored.
		byte[] testb = {0x30,0x32};
		Log.d("aabbcc",""+testb[0]+testb[1]);
		
		String test =  utils.byte2HexStr(testb);
		byte[] sec =utils.hex2Bytes(test);
		Log.d("aabbcc",""+sec[0]+sec[1]);
		editor.commit();
	}
	// Counts matching key bytes across 0xca frames, capped at 40. Starting at 0 with oldkey all
	// zero, a frame with bytes 11..66 mismatches everywhere and leaves 0; the same frame again
	// adds one per byte, giving 6, then 12.
	public int rightN=0;
	
	public void recdatahandle(byte[] recdata) {
		try{
		byte[] idata = new byte[16];
		byte[] subdata = new byte[6];
		// Only 20-byte frames are read at all; byte 2 must be 0xc0 before byte 3 picks a handler.
		if (recdata.length == 20){
			if(recdata[2] == (byte) 0xc0)
			{
				if(recdata[3] == (byte)0xca)
				{
					// Bytes 4 to 19 form a single 16-byte AES block.
					for(int i = 4,j = 0; i < 20; i++,j++)
					{
						idata[j] = recdata[i]; 					
					}
					idata = aes_128.DataDecrypt(idata);
					// A mismatch resets rightN to 0 but later matching bytes count again, so
					// rightN ends at 0 only when byte 5 differs from the previous frame.
					for(int i = 0; i < 6; i++)
					{
						subdata[i] = idata[i];
						if(subdata[i] == oldkey[i]){
							if (rightN < 40)
								rightN++;
						}else{
							rightN = 0;
						}
						oldkey[i] = subdata[i];
					}
					if(rightN == 0)
					{
						state.setnocryptkey();
						Log.e(TAG,"密钥错误");
					}
					Log.d(TAG,"rightN:"+rightN+"  "+subdata[4]+subdata[3]+subdata[2]+subdata[1]);
					// Plaintext layout read here: bytes 0–5 key check, 6–13 random data, 15
					// ACC/lock state.
					for(int i = 6,j = 0; i < 14; i++,j++)
					{
						randataold[j] = randatanew[j];
						randatanew[j] = idata[i];
					}
					
					state.setacclockstate(idata[15]);
					if(rightN > 0)
					{
						state.setokcryptkey();
						state.setbleunlocked();
					}
				}else
				if(recdata[3] == (byte)0xac)
				{
					// This frame carries the new key unencrypted; it is installed right away, so
					// the following frames are decrypted with it.
					for(int i = 4,j = 0; i < 20; i++,j++)
					{
						cryptkey[j] = recdata[i]; 					
					}
					aes_128.incryptkey(cryptkey);
					state.setblecryptkeyupdate();		
					writeprefencecypte();	
					Log.e(TAG,"保存密钥");
				}else
				if(recdata[3] == (byte)0xba)
				{
					Log.d(TAG,"send broadcast");
					state.setblepasswordupdate();
                    // Sent directly, so the isupdate and sendBroadcast_flag checks in
                    // broadcastUpdate do not apply.
                    Intent bleIntent = new Intent();
                    bleIntent.setAction("BLEPAIR_UPDATE_ACTION");
                    sendBroadcast(bleIntent);
					Log.d("aabbcc","send broadcast");
				}else
				if(recdata[3] == (byte)0xbb)
				{
					state.setblelocked();
					state.setnocryptkey();
					// Zeroing rightN means the next 0xca frame counts matches from scratch.
					rightN=0;
					Log.e(TAG,"蓝牙被锁住了.");
				}
				// Sent for every 0xc0 frame, whatever its byte 3; ble_sound may add a second
				// broadcast.
				broadcastUpdate(STATECHANG);
				ble_sound();
			}	    			
	    	// Kept as a signed byte, from -128 to 127.
	    	phongerecrssi = recdata[0];
		}
		}catch(Exception e){
			Log.e(TAG,"Try--recdatahandle");
		}
	}
	//蓝牙连接状态变化时发送一次状态广播
	private void ble_sound(){
		if(state.isbleconnected())
		{
			if(blestareflag != 2){
				blestareflag = 2;
				broadcastUpdate(STATECHANG);
			}
		}else{
			if(blestareflag != 0){
				blestareflag = 0;
				broadcastUpdate(STATECHANG);
			}
		}
	}
	//发送加密控制命令
	public void sendbluetoothdata(int cmd){
		try{
		synchronized(this) {
		if (state.isokcryptkey()){
		byte[] data = new byte[20];
		byte[] indata = new byte[16];
		for(int i = 0,j = 0; i < 6; i++,j++)
		{
			indata[j] = deviceaddr[5-i];
		}
		for(int i = 0,j = 6; i < 8; i++,j++)
		{
			indata[j] = randataold[i];
		}
		switch(cmd){
		case CAR_LOUCK:
			indata[14] = (byte)0x82;
			indata[15] = (byte)0x80;
			break;	
		case CAR_UNLOUCK:
			indata[14] = (byte)0x82;
			indata[15] = (byte)0x81;
			break;
		case CAR_FIND:
			indata[14] = (byte)0x82;
			indata[15] = (byte)0x82;
			break;
		case CAR_START:
			indata[14] = (byte)0x84;
			indata[15] = (byte)0x83;
			break;
		case CAR_UNSTART:
			indata[14] = (byte)0x84;
			indata[15] = (byte)0x80;
			break;
		case postern:
				indata[14] = (byte) 0x83;
				indata[15] = (byte) 0x82;
				break;
		default:
			break;

		}
		byte[] endata = aes_128.DataEncrypt(indata);
		// A four-byte header followed by 16 encrypted bytes gives the same 20-byte layout that
		// recdatahandle accepts.
		data[0] = 0x00;
		data[1] = 0x01;
		data[2] = (byte) 0xc0;
		data[3] = (byte) 0xca;
		for(int i = 0,j = 4; i < 16; i++,j++)
		{
			data[j] = endata[i];
		}
		// characteristic is set only by setCharacteristicNotification; without it the write throws
		// and the catch below only logs.
		if(state.isbleconnected()&&mBluetoothGatt != null) {
			characteristic.setValue(data);
			mBluetoothGatt.writeCharacteristic(characteristic);		
		}
		}
		}
		}catch(Exception e){
			Log.e(TAG,"Try--sendbluetoothdata");
		}
	}
	//上传密码
	public void uppassword(byte[] password){
		try{
		byte[] data = new byte[20];
		data[0] = 0x00;
		data[1] = 0x01;
		data[2] = (byte) 0xc0;
		data[3] = (byte) 0xac;
		for(int i = 0; i < 16; i++)
		{
			data[i+4] = password[i];
		}
		characteristic.setValue(data);
		mBluetoothGatt.writeCharacteristic(characteristic);	
		resetBlecount = 10;
	}catch(Exception e){
		Log.e(TAG,"Try--uppassword");
	}
	}
	// Only a 16-byte key is installed; cryptkey is left unchanged, so getAEScpyte still returns
	// the last key received over BLE.
	public void updatecpyte(byte[] cpytes){
		if(cpytes.length == 16)
		aes_128.incryptkey(cpytes);
	}
	// Returns the field array itself, so callers see later key updates.
	public byte[] getAEScpyte(){	
		return cryptkey;
	}
	// Two gates apply: state.isupdate must be true and sendBroadcast_flag false.
	private void broadcastUpdate(final String action) {
		if(state.isupdate())
			try{
				if(!sendBroadcast_flag){
	    	    final Intent intent = new Intent(action);
	    	    sendBroadcast(intent);
				}
			}catch(Exception e){
				Log.e(TAG,"Try--broadcastUpdate");
			}
    }

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		// Closes the GATT when clients unbind, so a rebinding client must connect again.
		ble_close();
		return super.onUnbind(intent);
	}
    // Clears both references so each call fetches a fresh manager and adapter; an exception after
    // the adapter is found is logged and the method still returns true.
    public boolean initialize() {
       try{
           // For API level 18 and above, get a reference to BluetoothAdapter through
           // BluetoothManager.
           mBluetoothManager = null;
           mBluetoothAdapter = null;
           if (mBluetoothManager == null) {
               mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
               if (mBluetoothManager == null) {
                   Log.e(TAG, "Unable to initialize BluetoothManager.");
                   return false;
               }
           }
           mBluetoothAdapter = mBluetoothManager.getAdapter();
           if (mBluetoothAdapter == null) {
               Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
               return false;
           }
           //读自己蓝牙地址备用。
           ConvertUtils ConvertUtils = new ConvertUtils();
    	   // Parses this device's own adapter address into bluetoothaddr.
    	   bluetoothaddr = ConvertUtils.hex2Bytes(mBluetoothAdapter.getAddress().trim());
           return true;
       }catch(Exception e){
		Log.e(TAG,"Try--initialize");
	}
       return true;
    }
    


    public boolean isBleopen(){
    	if(mBluetoothAdapter != null){
    		return mBluetoothAdapter.isEnabled();
    	}else{
    		return false;
    	}
    }
    //尝试连接
    public boolean connect(final String address){
        try{synchronized(this) {
            disconnect();
            if (address == null){
            	disconnect();
            	state.setbledisconnected(); 
            	mBluetoothDeviceAddress = "";
            	Log.e(TAG, "蓝牙断开---connect1");
            	return false;
            } else{
                if (address.equals("")){
                	disconnect();
                	state.setbledisconnected(); 
                	mBluetoothDeviceAddress = "";
                	Log.e(TAG, "蓝牙断开---connect2");
                	return false;
                }
            }
            if(mBluetoothAdapter == null || address.length() != 17) {
                Log.e(TAG, "BluetoothAdapter not initialized or unspecified address.");
                return false;
            }
        	ConvertUtils ConvertUtils = new ConvertUtils();
    	    deviceaddr = ConvertUtils.hex2Bytes(address);
            // Previously connected device: no special handling, a new GATT is opened below.
            if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            }            
            device = mBluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                Log.e(TAG, "Device not found.  Unable to connect.");
                return false;
            }
            //删除多个连接的
        	if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
            mBluetoothGatt = device.connectGatt(this, AUTOCONNECT, mGattCallback);
            if (mBluetoothGatt == null) return false;
            mBluetoothDeviceAddress = address;
			state.setbleconnecting(); 
            return true;		
            }
        }catch(Exception e){
        	Log.e(TAG, "Try--bleconnect");
        	}
        return false;
    }
    // Disconnects but keeps the GATT object, so bleconnect can reuse it with connect().
    public void disconnect() {
    	try{synchronized(this) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
        	return;
        }
        if (mBluetoothAdapter != null && mBluetoothGatt != null) {
        	mBluetoothGatt.disconnect();
        } 
    	state.setbledisconnected(); 
    	Log.e(TAG, "蓝牙断开---connect1");
    	}}catch(Exception e){
    		Log.e(TAG, "Try--disconnect");
    		}
    }
	// Reconnects through the existing GATT if there is one, or else through connect with the
	// stored address; either way the state is then set to connecting, replacing whatever connect
	// set.
	public void bleconnect(){
		try{synchronized(this) {
    	if (mBluetoothAdapter != null && mBluetoothGatt != null) {
    		mBluetoothGatt.connect();    		
    	} else
    	{
    		connect(mBluetoothDeviceAddress);
    	}
		state.setbleconnecting();
    	}}catch(Exception e){
    		Log.e(TAG, "Try--bleconnect");
    		}
    }
    // Releases the GATT; after this, bleconnect goes through connect.
    public void ble_close() {
		try{
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            state.setbledisconnected();
            Log.e(TAG, "蓝牙断开---ble_close");
        }
		}catch(Exception e){
			Log.e(TAG, "Try--close");
		}
    }
  // Looks up the fixed service and characteristic on each call and stores the characteristic that
  // sendbluetoothdata and uppassword write to.
  public void setCharacteristicNotification(boolean enabled) {
	  try{
  		if ((mBluetoothAdapter == null) || (mBluetoothGatt == null)) {
             return;
         }
		BluetoothGattService gattS = mBluetoothGatt.getService(UUID
                .fromString("0000ff00-0000-1000-8000-00805f9b34fb"));
        characteristic = gattS.getCharacteristic(UUID
                .fromString("0000ff01-0000-1000-8000-00805f9b34fb"));
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
	  }catch(Exception e){
		  Log.e(TAG, "Try--setCharacteristicNotification");}       
    }
 	// Set to 4 by each notification and to 10 by uppassword.
 	private  int resetBlecount = 0;
}
