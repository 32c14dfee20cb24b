/*
 * Holds app-wide session state and runs a TCP client for a byte-frame protocol. onCreate loads
 * saved settings, registers a screen on/off receiver, starts a receive thread and binds the
 * Bluetooth LE service. The receive thread polls the socket and passes buffered bytes to parsemsg,
 * which updates shared fields such as lock, acc, volt, heartime, onlineflag and phone. Outgoing
 * frames are built by the Send/Set/Query methods and handed to sendMessage_btye, which signals the
 * sender thread that createsocket starts. Screen-off closes the socket; screen-on calls
 * createsocket to reconnect and, one second later, send clientlogin.
 */
package com.albelio.orange;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.calmero.aod.BluetoothLeService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

public class CtrApp extends Application	 {
	public Socket _socket_2 =null; 
	public ForgetInfo forgetInfo; 
	private static final int SERVERPORT_2 =8282;
	private static final String SERVERIP_2 = "server.example";
	public String mDeviceAddress; 
	/**
	 * Set back to true on screen-off whenever lockflg is above zero.
	 */
	public  boolean isLocked=true; 
	public String password="1"; 
	public int prov=0;	
	public Sound snd; 
	public int alarmInx=-1;
	public int screenflg=1;    
	LockScreenReceiver receiver;	//锁屏
	IntentFilter filter;		//锁屏
	public int userid; 
	public int clientid; 
	public String username;
	public String clientmobile;
	public String forgetvcode;
	public String forgetmobile;
	public ClientCar CCar; 
	public ArrayList<ClientCarItem> clientcar; //guanli设备
	public int careditmode;//设备编辑模式：0,新增车辆 1：修改车辆已存在
	public int careditindex;//当前修改车辆所在index
	public String devnumber=""; 
	/**
	 * SendCmd builds its frame but only sends it while this is 0, so with the initial value of 1
	 * it sends nothing.
	 */
	public int expirationTime=1; 
	public int servtime; 
	public int brandinx=0; 
	public int wxpaystatus=0; 
	public int limit; 
	

	private Handler mHandler = null;

	public String phone="";
	public int pwdflag=0;
	public int phflag=0;
	/**
	 * Set to 1 by the first connect and to 4 once a sender thread is ready; heartbeat replies
	 * raise it by one up to a cap of 4.
	 */
	public int onlineflag=0; 
	public int heartime=0;   //心跳
	public int acc=0;     //点火
	public int lock=1;    //锁车
	public int volt=0;

	public int exitcnt=0;
	public ArrayList<TimeItem> devAlarmA;//设备当前报警
	/**
	 * Single slot read by the sender thread when it handles message 0; a later sendMessage_btye
	 * call replaces the frame.
	 */
	public byte[] cmdmsg; 
	public int queryid=0;//查询车辆userid
	public RequestQueue queue; //全部HTTP请求共用的队列

	@Override
	public void onCreate() { 
		super.onCreate(); 
		//锁屏
		receiver = new LockScreenReceiver();
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(receiver, filter);
		// Missing keys fall back to an empty device number and a lockflg of 0.
		SharedPreferences read = CtrApp.this.getSharedPreferences("login", Context.MODE_PRIVATE);
		devnumber = read.getString("devicenumber", "");
		lockflg = read.getInt("lockflg", 0);	

		snd = new Sound(this); 
		forgetInfo=new ForgetInfo(); 

		Log.d("xxx",""+isLocked);
		screenflg=1; //初始化为亮屏状态
		// Until createsocket creates mHandler, sendMessage_btye drops every frame, so this thread
		// only receives.
		_thread.start(); //SOCKET连接 
		clientcar = new ArrayList<ClientCarItem>();
		queue = Volley.newRequestQueue(this, new OkHttpStack());
		devAlarmA = new ArrayList<TimeItem>();
		CCar=new ClientCar(this); 

		Intent gattServiceIntent = new Intent(this,BluetoothLeService.class); 
		// Binding is asynchronous, so mBluetoothLeService stays null until onServiceConnected
		// runs.
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE); 		
	}

	public BluetoothLeService mBluetoothLeService; 

	// Code to manage Service lifecycle. 
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) { 
			try{
				Log.e("aabbcc","mBluetoothLeService connect!!!!"); 
				// An existing service instance is kept when the connection is reported again.
				if(mBluetoothLeService==null)
					mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService(); 

				// A failed initialize is only logged and the service reference stays set.
				if (!mBluetoothLeService.initialize()) {
					Log.e("aabbcc", "Unable to initialize Bluetooth"); 
				}
			}catch(Exception e){  
				Log.e("aabbcc","Try--onServiceConnected");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) { 
			mBluetoothLeService = null;
		}
	};


	@Override
	public void onTerminate() { 
		super.onTerminate();	
		unregisterReceiver(receiver);
	}

	public void playSound(int inx)
	{  
		snd.play(inx);   
	}

	public int lockflg=0; 

	/**
	 * Connects once, then loops forever, re-reading _socket_2 on each round so it picks up a
	 * socket replaced by createsocket. Any exception, such as a null or closed socket, is
	 * swallowed and the loop tries again after the next 400 ms sleep.
	 */
	private Thread _thread =new Thread() 
	{
		public void run() 
		{   
			try
			{ 
				_socket_2 = new Socket(SERVERIP_2, SERVERPORT_2);   
				Log.d("CtrApp","connect success!!!");
				onlineflag=1;  
			} 
			catch(Exception e) 
			{
				System.out.println("Connect is failed!"); 
			}

			while(true){ 
				try {    

					Thread.sleep(400);
					InputStream ins=_socket_2.getInputStream();
					// When no bytes are available the buffer has length 0, read returns 0 and the
					// inner loop ends at once.
					byte [] buffer=new byte[ins.available()];  	
					// gbuf collects received bytes: pos marks the end of the stored data and spos
					// the start of the part not yet parsed.
					byte [] gbuf=new byte[1024];
					int pos=0,spos=0;

					while(true){  
						int len = ins.read(buffer);
						if(len<=0)break; 
						// Compaction keeps the unparsed tail, e.g. pos=1000, spos=900, len=50
						// moves 100 bytes to the front, leaving pos=100 and spos=0.
						if(pos+len>1024)
						{ //放不下时把未解析的数据移到开头
							System.arraycopy(gbuf, spos, gbuf, 0, pos-spos);
							pos-=spos;
							spos=0;
						}
						System.arraycopy(buffer, 0, gbuf, pos, len);

						for(int i = 0; i < len; i++)    {  
							int v = buffer[i] & 0xFF;  	
							String hv = Integer.toHexString(v);   
							if(hv.length() == 1)   
								hv = '0' + hv;
						} 

						// parsemsg consumes at most one frame per read and returns the same start
						// when the frame is incomplete, so those bytes stay in gbuf.
						spos=parsemsg(gbuf,spos,pos+len);
						pos+=len;
					} 
				}
				catch (Exception e1) {	 

				}
			} 	

		}
	};


	@SuppressWarnings("static-access")
	public int createsocket(){
		// Quitting the previous looper ends the old sender thread before a new one starts.
		if(mHandler!=null)mHandler.getLooper().quit(); //结束上次的发送线程
		try{
			_socket_2.close();
		}catch(Exception e){
		}

		Thread _thread2 =new Thread() 
		{    
			public void run() 
			{   
				try
				{  
					// The Looper must be prepared on this thread before the Handler below can be
					// created here.
					Looper.prepare();
					_socket_2 = new Socket(SERVERIP_2, SERVERPORT_2);
				} 
				catch(Exception e) 
				{ 
					System.out.println("Connect is failed!"); 
					// On a failed connect the thread ends without creating a new Handler or
					// running a looper.
					return;
				}
				Log.d("CtrApp","connect success!!!");
				// Bound to this thread's looper, so socket writes happen off the caller's thread;
				// message 0 writes whatever cmdmsg holds at that moment.
				mHandler = new Handler() { 
					@Override
					public void handleMessage(Message msg) {
						switch(msg.what){
						case 0:		
							try{ 
								if(_socket_2!=null) 
								{   
									OutputStream os;  
									os = _socket_2.getOutputStream();
									os.write(cmdmsg);  
									os.flush();
								}
							}
							catch(Exception e)
							{ 
								System.out.println("send:"+e.getMessage());
							}
							break;
						default:
							break;
						}
					}
				};   


				onlineflag=4; 
				Looper.loop();
			}
		};
		_thread2.start();

		// Runs on the caller's looper; the 1 s delay gives the new thread time to connect and set
		// mHandler before the login frame is queued.
		Handler h=new Handler();    
		h.postDelayed(new Runnable() {  
			public void run() {
				clientlogin();  
			}  
		}, 1000);  
		return 1;	
	}

	class LockScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				screenflg=0;
				if(lockflg>0) isLocked=true;
				try{
					_socket_2.close();  	
				}catch(Exception e){}
			} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				screenflg=1;      	
				createsocket();
			}

		}

	}


	/**
	 * Scans from pos to the 0xA5 start byte and returns pos unchanged if none appears before end.
	 * Byte 1 is the frame length minus one, byte 5 the type and byte 6 the subtype. Returns the
	 * index just past the handled frame.
	 */
	public int parsemsg(byte [] msg,int pos,int end)
	{
		int len=msg.length;
		int i=pos;
		for(;msg[i]!=(byte)0xA5;i++)
		{
			if((i+1)>=end)return pos;		
		}

		if(msg[i]==(byte)0xA5)
		{ 

			// Total frame size is len2+8, which equals msg[i+1]+1; e.g. a length byte of 0x0D
			// gives len2=6 and a 14-byte frame, the size of the heartbeat frame.
			int len2=msg[i+1]-7;
			// The frame is not fully received yet, so it returns without moving pos and waits for
			// more bytes.
			if((i+len2+8)>end)return pos;

			if(msg[i+5]==0x0F)
			{
				if(msg[i+6]==(byte)0x84)
				{
					// Subtype 0x84 with 0x03 sets phflag and asks the device for its number; the
					// answer arrives as subtype 0x83 below.
					if(msg[i+7]==0x03)
					{ 
						phflag=1;  
						QueryMobileNumber();   	 
					}
					if(msg[i+7]==0x05)
					{
						pwdflag=1; 
					}
				}
				if(msg[i+6]==(byte)0x83)
				{
					if(msg[i+7]==0x03)
					{
						try{
							// The number is len2-1 bytes starting at offset 8, decoded as GB2312.
							phone=new String(msg,i+8,len2-1,"GB2312");
							Log.d("xxx","phone:"+phone);
							if (phone.indexOf(clientmobile)<0) //如果设备绑定的号码与客户端的号码不一致，设备绑定为该手机号码
							{ 
								Log.d("xxx","setphone:"+phone);
								SetMobileNumber("86"+clientmobile);
							}		 
						}
						catch(Exception e){}	
					} 	    
				}		
			}
			else if(msg[i+5]==0x04)//设备上传位置
			{   

				// Each state comes from bit 0 of its own byte: byte 13 gives lock, byte 12 acc and
				// byte 11 volt.
				if((msg[i+13]&0x01)>0)
					lock=1;
				else    
					lock=0;  

				if((msg[i+12]&0x01)>0) 
					acc=1;  
				else 
					acc=0;

				if((msg[i+11]&0x01)>0)
					volt=1;
				else    
					volt=0; 
			}
			else if(msg[i+5]==(byte)0x8F)
			{ 

				if(msg[i+6]==(byte)0x15)  
				{
					// Big-endian 32-bit value, e.g. bytes 00 00 01 2C give 300.
					int time=((msg[i+7]&0xFF)<<24)+   
							((msg[i+8]&0xFF)<<16)+
							((msg[i+9]&0xFF)<<8)+
							((msg[i+10]&0xFF)<<0);   
					heartime=time; 
					if(onlineflag<4)onlineflag++;
				}   
				if(msg[i+6]==(byte)0x01)
				{  
					if(onlineflag<4)onlineflag++;
				} 
				if(msg[i+6]==(byte)0x81)
				{  
					Log.d("xxx","aac:"+acc+"lock:"+lock);
				} 
			} 
			// Skips any bytes before the start byte together with the whole frame.
			pos=i+len2+8;
		} 
		return pos;
	}
	/**
	 * Does nothing while no sender Handler exists.
	 */
	public void sendMessage_btye(byte [] buf) { 
		cmdmsg=buf; 
		if(mHandler!=null)  
			mHandler.sendEmptyMessage(0);
	} 

	/**
	 * The text is sent as the current Unix time in seconds, a comma, then the message; the two
	 * PendingIntents carry the actions "sms_sent" and "sms_delivered".
	 */
	public void sendSMS(String phoneNumber,String message){
		String SENT="sms_sent";
		String DELIVERED="sms_delivered";
		PendingIntent sentPI=PendingIntent.getActivity(this, 0, new Intent(SENT), 0);
		PendingIntent deliveredPI=PendingIntent.getActivity(this, 0, new Intent(DELIVERED), 0);
		SmsManager smsManager=SmsManager.getDefault();
		Long tsLong=System.currentTimeMillis()/1000;
		String ts=tsLong.toString();
		smsManager.sendTextMessage(phoneNumber,null, ts + "," +message, sentPI, deliveredPI);
	}
 

	/**
	 * Sends a 14-byte frame with command 0x15; length byte 0x0D is the frame length minus one. The
	 * ID in bytes 6-9 is userid only when userid is positive and queryid is 0, otherwise queryid.
	 */
	public void SendHeartbeat(){ 
		byte[] msg={(byte)0xA5,0x0D,(byte)0x00,0x00,
				0x00,0x15,
				(byte)('R'),(byte)('R'),(byte)('R'),(byte)('R'),
				0x00,0x00,0x00,0x00 
		};
		//检查设备号
		if(userid>0 && queryid==0)
		{
			// Big-endian split, e.g. userid 258 gives bytes 00 00 01 02.
			msg[6]=(byte)((userid>>24) & 0xFF);
			msg[7]=(byte)((userid>>16) & 0xFF);
			msg[8]=(byte)((userid>>8) & 0xFF);
			msg[9]=(byte)((userid>>0) & 0xFF);
		}else
		{ 
			msg[6]=(byte)((queryid>>24) & 0xFF);
			msg[7]=(byte)((queryid>>16) & 0xFF);
			msg[8]=(byte)((queryid>>8) & 0xFF);
			msg[9]=(byte)((queryid>>0) & 0xFF);
		}

		// Sums bytes 1 to the end while byte 2 is still 0, then negates the sum, so all those
		// bytes including the checksum add to 0 mod 256; a sum of 0x30 gives 0xD0.
		byte check=0;
		for(int i=1;i<msg.length;i++)
			check+=msg[i];
		check=(byte) (~(check) + 1); 
		msg[2]=check;
		sendMessage_btye(msg);
	}   
	/**
	 * Same frame layout as the heartbeat with command 0x11, plus clientid big-endian in bytes
	 * 10-13.
	 */
	public void clientlogin(){
		byte[] msg={(byte)0xA5,0x0D,(byte)0x00,0x00,
				0x00,0x11,
				(byte)('R'),(byte)('R'),(byte)('R'),(byte)('R'),
				0x00,0x00,0x00,0x00 
		}; 

		if(userid>0 && queryid==0)
		{
			msg[6]=(byte)((userid>>24) & 0xFF);
			msg[7]=(byte)((userid>>16) & 0xFF);
			msg[8]=(byte)((userid>>8) & 0xFF);
			msg[9]=(byte)((userid>>0) & 0xFF);
		}else
		{ 
			msg[6]=(byte)((queryid>>24) & 0xFF);
			msg[7]=(byte)((queryid>>16) & 0xFF);
			msg[8]=(byte)((queryid>>8) & 0xFF);
			msg[9]=(byte)((queryid>>0) & 0xFF);
		}

		msg[10]=(byte)((clientid>>24) & 0xFF);
		msg[11]=(byte)((clientid>>16) & 0xFF);
		msg[12]=(byte)((clientid>>8) & 0xFF);
		msg[13]=(byte)((clientid>>0) & 0xFF);

		byte check=0;
		for(int i=1;i<msg.length;i++)
			check+=msg[i];
		check=(byte) (~(check) + 1); 
		msg[2]=check;
		sendMessage_btye(msg);
	}
	/**
	 * Sends a 15-byte frame with type -127 (0x81) and cmd in byte 14; the ID falls back to the
	 * preset bytes when userid is not positive.
	 */
	public void SendCmd(byte cmd) {
		byte[] msg={(byte)0xA5,0x0E,(byte)0x00,0x00,
				0x00,-127,
				(byte)('R'),(byte)('R'),(byte)('R'),(byte)('R'),
				0x00,0x00,0x00,0x00 ,0x01
		}; 
		msg[14]=cmd;
		//检查设备号

		if(userid>0)
		{
			msg[6]=(byte)((userid>>24) & 0xFF);
			msg[7]=(byte)((userid>>16) & 0xFF);
			msg[8]=(byte)((userid>>8) & 0xFF);
			msg[9]=(byte)((userid>>0) & 0xFF);
		}
		byte check=0;
		for(int i=1;i<msg.length;i++)
			check+=msg[i];
		check=(byte) (~(check) + 1); 
		msg[2]=check;
		if(expirationTime==0)
			sendMessage_btye(msg);
	}

	/**
	 * Sends a 23-byte frame, type 0x94 and subtype 0x05, with the password in bytes 15-22; a
	 * shorter password is zero-padded, and one over 8 bytes returns without sending.
	 */
	public void SetPassword(String pwd) {
		byte[] msg={(byte)0xA5,0x16,(byte)0x00,0x00,
				0x00,(byte)0x94,
				(byte)('R'),(byte)('R'),(byte)('R'),(byte)('R'),
				0x00,0x00,0x00,0x00 ,0x05,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00
		}; 

		byte[] pwdb=pwd.getBytes();
		Log.d("xxx", ""+pwdb.length);
		if(pwdb.length>8)return;
		for(int i=0;i<pwdb.length;i++)
			msg[15+i]=pwdb[i];

		//检查设备号

		if(userid>0)
		{
			msg[6]=(byte)((userid>>24) & 0xFF);
			msg[7]=(byte)((userid>>16) & 0xFF);
			msg[8]=(byte)((userid>>8) & 0xFF);
			msg[9]=(byte)((userid>>0) & 0xFF);
		}
		byte check=0;
		for(int i=1;i<msg.length;i++)
			check+=msg[i];
		check=(byte) (~(check) + 1); 
		msg[2]=check;
		sendMessage_btye(msg);
	}


	/**
	 * Sends a 30-byte frame, type 0x94 and subtype 0x03, with up to 15 number bytes from offset 15
	 * and zero padding; a longer number returns without sending. Bytes 10-13 keep their preset
	 * values.
	 */
	public void SetMobileNumber(String phone) {
		byte[] msg={(byte)0xA5,0x1D,(byte)0x00,0x00,
				0x00,(byte)0x94,
				0x00,0x01,0x00,0x01,'V','q','&','w',
				0x03,
				0X00,0X00,0X00,0X00,0X00,0X00,0X00,
				0X00,0X00,0X00,0X00,0X00,0X00,0X00,0X00
		}; 

		byte[] phoneb=phone.getBytes();
		Log.d("xxx2255",phone+phone.length()); 
		if(phoneb.length>15)return;
		for(int i=0;i<phoneb.length;i++)
			msg[15+i]=phoneb[i];

		//检查设备号
		if(userid>0 && queryid==0)
		{
			msg[6]=(byte)((userid>>24) & 0xFF);
			msg[7]=(byte)((userid>>16) & 0xFF);
			msg[8]=(byte)((userid>>8) & 0xFF);
			msg[9]=(byte)((userid>>0) & 0xFF);
		}else
		{ 
			msg[6]=(byte)((queryid>>24) & 0xFF);
			msg[7]=(byte)((queryid>>16) & 0xFF);
			msg[8]=(byte)((queryid>>8) & 0xFF);
			msg[9]=(byte)((queryid>>0) & 0xFF);
		}
		byte check=0;
		for(int i=1;i<msg.length;i++)
			check+=msg[i];
		check=(byte) (~(check) + 1); 
		msg[2]=check;
		sendMessage_btye(msg);
	}


	/**
	 * Same frame as SetMobileNumber except the type byte is 0x95.
	 */
	public void SetMobileNumbernoband(String phone) {
		byte[] msg={(byte)0xA5,0x1D,(byte)0x00,0x00,
				0x00,(byte)0x95,
				0x00,0x01,0x00,0x01,'V','q','&','w',
				0x03,
				0X00,0X00,0X00,0X00,0X00,0X00,0X00,
				0X00,0X00,0X00,0X00,0X00,0X00,0X00,0X00
		}; 

		byte[] phoneb=phone.getBytes();
		Log.d("xxx2255",phone+phone.length()); 
		if(phoneb.length>15)return;
		for(int i=0;i<phoneb.length;i++)
			msg[15+i]=phoneb[i];

		//检查设备号
		if(userid>0 && queryid==0)
		{
			msg[6]=(byte)((userid>>24) & 0xFF);
			msg[7]=(byte)((userid>>16) & 0xFF);
			msg[8]=(byte)((userid>>8) & 0xFF);
			msg[9]=(byte)((userid>>0) & 0xFF);
		}else
		{ 
			msg[6]=(byte)((queryid>>24) & 0xFF);
			msg[7]=(byte)((queryid>>16) & 0xFF);
			msg[8]=(byte)((queryid>>8) & 0xFF);
			msg[9]=(byte)((queryid>>0) & 0xFF);
		}
		byte check=0;
		for(int i=1;i<msg.length;i++)
			check+=msg[i];
		check=(byte) (~(check) + 1); 
		msg[2]=check;
		sendMessage_btye(msg);
	}

	/**
	 * Sends a 15-byte frame, type 0x93 and subtype 0x03; parsemsg handles the reply under
	 * 0x0F/0x83/0x03.
	 */
	public void QueryMobileNumber() { 
		byte[] msg={(byte)0xA5,0x0E,(byte)0x00,0x00,
				0x00,(byte)0x93,
				0x00,0x01,0x00,0x01,'V','q','&','w',
				0x03
		}; 
		//检查设备号
		if(userid>0)
		{
			msg[6]=(byte)((userid>>24) & 0xFF);
			msg[7]=(byte)((userid>>16) & 0xFF);
			msg[8]=(byte)((userid>>8) & 0xFF);
			msg[9]=(byte)((userid>>0) & 0xFF);
		}
		byte check=0;
		for(int i=1;i<msg.length;i++)
			check+=msg[i];
		check=(byte) (~(check) + 1); 
		msg[2]=check;
		sendMessage_btye(msg);
	}


	/**
	 * Same as QueryMobileNumber except the subtype is 0x01.
	 */
	public void QueryFirewarever() {
		byte[] msg={(byte)0xA5,0x0E,(byte)0x00,0x00,
				0x00,(byte)0x93,
				0x00,0x01,0x00,0x01,'V','q','&','w',
				0x01
		};  

		if(userid>0)
		{
			msg[6]=(byte)((userid>>24) & 0xFF);
			msg[7]=(byte)((userid>>16) & 0xFF);
			msg[8]=(byte)((userid>>8) & 0xFF);
			msg[9]=(byte)((userid>>0) & 0xFF);
		}
		byte check=0;
		for(int i=1;i<msg.length;i++)
			check+=msg[i];
		check=(byte) (~(check) + 1); 
		msg[2]=check;
		sendMessage_btye(msg);
	}
	/**
	 * Writes each byte as two lowercase hex digits, each preceded by a space; {0x0A, 0xFF} gives "
	 * 0a ff".
	 */
	private static String byte2hex(byte[] buffer){
		String h = "";
		for(int i = 0; i < buffer.length; i++){
			String temp = Integer.toHexString(buffer[i] & 0xFF);
			if(temp.length() == 1){
				temp = "0" + temp;
			}
			h = h + " "+ temp;
		}
		return h;
	}
	//url: 地址,端口,用户,密码,路径,文件名
	public void SendUpdate(String url) {
		// The frame is the 15-byte header, the "UPDATE " text, and a trailing zero left by the
		// fill; e.g. url "a" makes an 8-char text, a 24-byte frame and msg[1]=23.
		String s="UPDATE "+url; 
		byte [] msghead={
				(byte)0xA5,0x0E,(byte)0x00,0x00,
				0x00,(byte)0x82,
				(byte)('R'),(byte)('R'),(byte)('R'),(byte)('R'),
				0x00,0x00,0x00,0x00 ,0x00
		};  
		byte [] urldata=s.getBytes();
		if(userid>0)
		{
			msghead[6]=(byte)((userid>>24) & 0xFF);
			msghead[7]=(byte)((userid>>16) & 0xFF);
			msghead[8]=(byte)((userid>>8) & 0xFF);
			msghead[9]=(byte)((userid>>0) & 0xFF);
		}

		byte msg[]=new byte[msghead.length+s.length()+1];
		Arrays.fill(msg,(byte)0);
		for(int i=0;i<msghead.length;i++)
			msg[i]=msghead[i];
		for(int i=0;i<urldata.length;i++)
			msg[msghead.length+i]=urldata[i];
		msg[1]=(byte) (msg.length-1); 

		byte check=0;
		for(int i=1;i<msg.length;i++)
			check+=msg[i];
		check=(byte) (~(check) + 1); 
		msg[2]=check; 
		Log.d("xxxx",byte2hex(msg)); 
		sendMessage_btye(msg);
	} 
}
