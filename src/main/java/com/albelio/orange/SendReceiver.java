/*
 * Handles a scheduled broadcast: on ACTION_SEND it posts a notification chosen by whether any
 * network is connected and reads the stored device id. It then sends one command frame to a fixed
 * server over a short-lived TCP socket and arms the next alarm. The socket is opened on a
 * background thread and kept in _socket_2, which SendCmd and sendMessage_btye then use from that
 * same thread. findalarmtime turns the weekday mask and time stored in the "alarm" preferences
 * into a delay in seconds. setalarm schedules this same broadcast after that delay, so each
 * delivery re-arms the next until no weekday is selected.
 */
package com.albelio.orange;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Calendar;

public class SendReceiver extends BroadcastReceiver {
	public static final String ACTION_SEND = "cxx.starcoder.ACTION_SEND";
	private static final String SERVERIP_2 = "server.example";
	private static final int SERVERPORT_2 = 8282;
	
	/**
	 * Assigned by the connecting thread and used only after the connection succeeds.
	 */
	private            Socket   _socket_2  = null;

	
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        String action = intent.getAction();
        if (ACTION_SEND.equals(action)) 
        {
            Log.i("SendReceiver", "send a message");
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 定义Notification的各种属性
            PendingIntent pendingIntent3= PendingIntent.getActivity(context, 0, new Intent(context, CtrActivity.class), 0);
            Notification notify3;
            // The notification reflects the network check at this moment, not whether the later
            // socket send succeeds.
            if(isNetworkAvailable(context)){
        		notify3=new Notification.Builder(context)
            .setSmallIcon(R.drawable.is_aod)   //设置图标
            .setTicker("定时启动消息已发送")    //手机状态栏的提示
            .setContentTitle("OrangeMode")    //设置标题
            .setContentText("定时启动消息已发送")				//设置文本内容
            .setContentIntent(pendingIntent3)                    //点击后的动作
            .setNumber(1)                         //通知数量
            .build();
            notify3.flags|=Notification.FLAG_AUTO_CANCEL;  //点击通知后，通知自动消失
            notify3.defaults = Notification.DEFAULT_SOUND;     //设置默认的声音
            
            // Both branches use id 1, so a new notification replaces the previous one.
            manager.notify(1, notify3);
            }
            else{
            	notify3=new Notification.Builder(context)
                .setSmallIcon(R.drawable.is_aod)   //设置图标
                .setTicker("定时启动消息无法发送")    //手机状态栏的提示
                .setContentTitle("OrangeMode")    //设置标题
                .setContentText("无网络，定时启动消息无法发送")				//设置文本内容
                .setContentIntent(pendingIntent3)                    //点击后的动作
                .setNumber(1)                         //通知数量
                .build();
                notify3.flags|=Notification.FLAG_AUTO_CANCEL;  //点击通知后，通知自动消失
                notify3.defaults = Notification.DEFAULT_SOUND;     //设置默认的声音
                
                manager.notify(1, notify3);
            }
            
            SharedPreferences read=context.getSharedPreferences("login", 0);
            int devid;
            // Defaults to 0 when no id is stored; SendCmd then leaves the id bytes at their fixed
            // values.
            devid = read.getInt("devid", 0);
            Log.d("SendReceiver", ""+devid);
            Log.i("SendReceiver", "send a messagexxxxx");
            
            // createsocket returns at once, so the alarm is re-armed without waiting for the send.
            createsocket(devid);
            setalarm(context);
        }
    }
    

    public void sendMessage_btye(byte[] buf){
	    try { 
	  	    // Any failure is printed and swallowed, so callers cannot tell whether the bytes went
	  	    // out.
	  	    OutputStream os = _socket_2.getOutputStream();
	        os.write(buf);
	        os.flush();
	    }catch(Exception e) {
	        System.out.println("send:" +
	        e.getMessage());
	    } 
	}
	
   public void SendCmd(byte cmd,int devid)
    {
			byte []msg=new byte [] {(byte)0xA5,(byte)0x0E,0x00,0x00,0x00,(byte)0x81,
					                (byte)0x52,(byte)0x52,(byte)0x52,(byte)0x52,0x00,0x00,0x00,0x00,
					                (byte)0x01};
			msg[14]=0x31;
			
			// The id is written big-endian into bytes 6 to 9: devid 0x01020304 gives 01 02 03 04.
			if(devid>0){
			msg[6]=(byte)((devid >> 24) & 0xFF);
			msg[7]=(byte)((devid >> 16) & 0xFF);
			msg[8]=(byte)((devid >> 8) & 0xFF);
			msg[9]=(byte)((devid >> 0)  & 0xFF);
			}
			
			// Bytes 1 to 14 are summed with byte wraparound while byte 2 is still 0. Byte 2 then
			// gets the two's-complement negation, so bytes 1 to 14 including it sum to 0 modulo
			// 256.
			byte check=0;
			for(int i=1;i<15;i++)
			{
				check+=msg[i];
			}
			check=(byte)(~check+1);
			msg[2]=check;
			
			sendMessage_btye(msg);
    }
    
    public int createsocket(final int devid)
    {

         //Thread登陆服务器
         Thread _thread2 = new Thread()
          {
        // Constructing the Socket connects and blocks, so it runs here rather than on the
        // receiver's thread.
        public void run()
        {
             try {
                //  ip 为服务器的ip地址，port为服务端指定的端口号
            	  _socket_2=new Socket(SERVERIP_2, SERVERPORT_2); 
                } catch (Exception e) {
                    System.out.println("Connect is failed!");
                        
                    return;
                }
                    
                Log.d("CtrApp", "connect success!!!");
		            
                try
                    {
            	        SendCmd((byte)0,devid);
            	        // Pauses 2 milliseconds before closing; errors while sending or closing
            	        // are ignored.
            	        sleep(2);
            	        _socket_2.close();
                    }catch(Exception e)
                    {
                    }

             };  };

             _thread2.start();
    	// Returns 1 as soon as the thread starts, before any connection attempt finishes.
    	return 1;
	}
    
    
    public void setalarm(Context context)
    {
    	Intent intent=new Intent(ACTION_SEND);    //要执行的动作
    	PendingIntent sendIntent=PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    	// Cancelling the matching PendingIntent (same action, request code 0) clears an earlier
    	// alarm, so only one stays scheduled.
    	am.cancel(sendIntent);
    	
    	Calendar calendar = Calendar.getInstance();  
    	calendar.setTimeInMillis(System.currentTimeMillis());
    	calendar.add(Calendar.SECOND, 5);
	    	
    	long sectime=calendar.getTimeInMillis();
    	// The Calendar value above is replaced by the computed delay in seconds; 0 means no
    	// weekday is selected.
    	sectime=findalarmtime( context);
    	if(sectime==0)return; //没有选定星期, 不再定时
    	// Example: a delay of 1800 seconds fires 1,800,000 ms from now and wakes the device.
    	am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000*sectime, sendIntent);
    	 
    }
    
	  public boolean isNetworkAvailable(Context context) {
		        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		        // Returns true at the first network in the CONNECTED state; a missing manager or
		        // network list gives false.
		        if (cm != null) {
		            NetworkInfo[] ni = cm.getAllNetworkInfo();
		            if (ni != null) {
		                for (int i=0; i<ni.length; i++) {
		                    System.out.println(i + "===状态===" + ni[i].getState());
		                    System.out.println(i + "===类型===" + ni[i].getTypeName());
		                    if (ni[i].getState() == NetworkInfo.State.CONNECTED) {
		                        return true;	// 判断是否有网络连接
		                    }
		                }
		            }
		        }
		      
		        return false;
		   }
	  
	  public long findalarmtime(Context context)
	    {
		  int cweek =Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		  int chour=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		  int cmin=Calendar.getInstance().get(Calendar.MINUTE);
		  Log.d("xxx","week:"+cweek+"hour:"+chour+"min:"+cmin);
		
		  SharedPreferences read=context.getSharedPreferences("alarm", 0);
		  int alarmweek= read.getInt("alarmweek", 0);   
		  int alarmhour =read.getInt("alarmhour", 0);   
		  int alarmminute = read.getInt("alarmminute", 0);   
		  Log.d("xxx","week:"+alarmweek+"hour:"+alarmhour+"min:"+alarmminute);
		  long jg=0;
		  // warr is indexed as DAY_OF_WEEK minus 1, with 0 for Sunday through 6 for Saturday. Mask
		  // bit i maps to index i+1, so bit 0 is Monday and bit 6 wraps to Sunday.
		  int[] warr=new int[7];
		  Arrays.fill(warr, 0);
		  for(int i=0;i<7;i++)
		  {
			  if((alarmweek&(1<<i))>0)
			  {
				  int winx=i+1;
				  if(winx>=7)
					  winx=0;
				  warr[winx]=1;
			  }
		  }
		  
		  // A mask of 0 returns 0 here. A mask with only bits above 6 also leaves warr empty; the
		  // loop then finds nothing and returns 0 too.
		  if(alarmweek==0)
			  return 0;
		  // DAY_OF_WEEK runs 1..7; the table wraps 7 to index 0
		  int winx=cweek-1;
		  // Eight passes run from today to the same weekday next week; today (i 0) counts only if
		  // the alarm time is still ahead, and a later day adds i days. Example: on Wednesday at
		  // 10:00 with an 08:30 alarm on Wednesday only, today has passed. At i 7 the delay is
		  // 604800 + 30600 - 36000 = 599400 seconds.
		  for(int i=0;i<=7;i++)
		  {
			  if(warr[winx]>0)
			  {
				  // Current seconds are ignored, so at 07:00:40 a 07:30 alarm gives 1800 seconds
				  // and fires at about 07:30:40.
				  if(chour*60+cmin<alarmhour*60+alarmminute)
				  {
					  if(i==0)
					  {
						  jg=alarmhour*60*60+alarmminute*60-chour*60*60-cmin*60;
						  break;
					  }
				  }
				  if(i>0)
				  {
					  jg=i*24*60*60+alarmhour*60*60+alarmminute*60-chour*60*60-cmin*60;
					  break;
				  }
			  }
			  winx++;
			  if(winx>=7)winx=0;
		  }
		  
		  Log.d("xxx","jg:"+jg);
		return jg;
		
	    }
	    
    
}
