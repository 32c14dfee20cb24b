/*
 * Keeps one TCP connection to a vehicle server and speaks a binary framed protocol over it.
 * connectserv opens the socket, falling back to a built-in host and port, and on first success
 * starts a thread that gathers incoming bytes in a buffer and hands them to parsemsg, which raises
 * IAodCom callbacks for recognised frames. The send methods build frames that start with 0xA5,
 * carry total length minus one in byte 1 and a checksum in byte 2, and most put userid in bytes 6
 * to 9. Sends made before a successful connect fail inside sendMessage_btye and are only printed.
 */
package com.rendavio.web;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

public class AoderCtr {
	private static final String SERVERIP_2 = "tbox.server.example";
	private static final int SERVERPORT_2 = 8282;
	
	/**
	 * Host and port actually used by the last connect, after any fallback.
	 */
	public  String seraddr;
	public  int servport;
    /**
     * Replaced on each connectserv call; the reader thread uses whatever socket is stored here
     * when it starts a read pass.
     */
    public 	Socket _socket_2  = null; 
    /**
     * Becomes 1 once the reader thread is started, since a Thread can be started only once.
     */
    public 	int connectflag = 0;
	/**
	 * Receives parsed events; when null, frames are still parsed and then dropped.
	 */
	public 	IAodCom Cback = null;	
	/**
	 * When positive it is written into bytes 6 to 9 of most outgoing frames; zero or negative
	 * leaves the frame's default bytes there.
	 */
	public int userid;
	 
    public AoderCtr()
    {  
    	connectflag = 0;
        return;
    }
    /**
     * Returns 0 on connect and -1 if the socket cannot be opened; a server string shorter than 2
     * characters selects SERVERIP_2 and SERVERPORT_2, and the callback is kept even when
     * connecting fails.
     */
    public int connectserv(String serv,int port,IAodCom cb)
    {
		seraddr = serv;
		servport = port;
		Cback = cb;
		if(serv.length() < 2)
		{
			seraddr = SERVERIP_2 ;	
	    	servport = SERVERPORT_2;
		}
    	// 连接服务器
		try {			
			   //初始化连接端口
	    	_socket_2 = new Socket(seraddr,servport);
	    			
		} catch (Exception e) {
			System.out.println("Connect is failed!");
			return -1;
		}
    
       Log.d("CtrApp", "connect success!!!");
       // A later reconnect only swaps the socket, and the running thread moves to it once reads on
       // the old one end.
       if(connectflag == 0){
		    connectflag = 1;
		    _thread.start();   // 首次调用时开启接收线程
       }
      return 0;
    }
	private Thread _thread = new Thread() {
		public void run() {
			// Polls every 400 ms until the socket has bytes waiting.
			while (true) {
				// 先睡眠400毫秒
				try {
					sleep(400);
				} catch (Exception e) {
				}
				// 读取服务器数据
				try {
				     if(_socket_2.isConnected()){
				      	InputStream in = _socket_2.getInputStream();			        	
					  	byte[] gbuf = new byte[1024];
					  	// gpos marks the end of buffered data and bpos the start of unparsed data;
					  	// both, like gbuf, restart at zero on each pass of the outer loop.
					  	int gpos = 0,bpos = 0; 

					  	// Sized by available(): a zero size makes read return 0, so the pass ends
					  	// at once. Once data has arrived, read blocks for more, so the inner loop
					  	// runs for as long as the connection delivers data.
					  	byte[] NetCmd = new byte[in.available()];					        
					    // 每次读取当前可用的字节数
					    try {
					         int len;
					         while ((len = in.read(NetCmd)) > 0) {
					           for (int i = 0; i < len; i++) {
					                 String s = Integer.toHexString(NetCmd[i] & 0xff);
					                 if(s.length() == 1)
					                	 s = "0" + s;
					             }
					           	// Compaction: with gpos 1000, bpos 990 and a 50-byte chunk, the 10
					           	// unparsed bytes move to the front and the chunk is copied in at
					           	// 10.
					           	if(gpos+len > 1024)
					           	{	// 放不下时把未解析的数据移到开头
					           		System.arraycopy(gbuf, bpos, gbuf, 0, gpos-bpos);
					           		gpos = gpos-bpos;
					           		bpos = 0;
					           	}
					           	System.arraycopy(NetCmd, 0, gbuf, gpos, len);  
					        	// parsemsg consumes at most one frame per call, so a second frame
					        	// in the same chunk waits for more bytes; if nothing parses, bpos
					        	// stays put and the bytes are rescanned.
					        	bpos = parsemsg(gbuf,bpos,gpos+len);
						        gpos = gpos+len;
						     }
					  } catch (Exception e) {

					  }    			      	
				  }
				} catch (Exception e) {
					
				}
			}
		}
	};
	// 从start开始解析一帧数据，返回下次解析的起始位置
	public int parsemsg(byte[] buf,int start,int end)
	{
		// ret keeps the caller's start, so an incomplete or unmarked buffer is left for a later
		// call.
		int ret = start,i;
		i = 0;		
		// Skips bytes until the 0xa5 marker; if none appears before end, nothing is consumed.
		while(buf[start] != (byte)0xa5)
		{			
		   start++;
		   if(start >= end) return ret;
		}
		if(buf[start] == (byte)0xa5){
			// Byte 1 holds frame length minus one, so the frame ends at start+i+8: for 0x0E, i is
			// 7 and 15 bytes are needed, the size of the frames SendCmd builds.
			i = buf[start+1] - 7;
			if(start+i+8 > end)return ret;
			// Byte 5 picks the frame kind, and bytes 6 and 7 the sub kind; each recognised
			// combination raises one callback when Cback is set.
			if(buf[start+5] == (byte)0x0f)
			{				
				if(buf[start+6] == (byte)0x84)
				{
					byte by  = buf[start+7];
					if(by == (byte)0x03){					
						if(Cback!= null)Cback.OnSetMobileNumber();						
					}
					if(by == (byte)0x05){					
						if(Cback!= null)Cback.OnSetSetPassword();						
					}					
				}
				if(buf[start+6] == (byte)0x83){					
					if(buf[start+7] == (byte)0x03){
						try {
							String s;
							// Text reply of i-1 bytes after byte 7, decoded as GB2312; for length
							// byte 0x0E that is bytes 8 to 13.
							s = new String(buf,start+8,i-1,"GB2312");
							if(Cback !=null) Cback.OnQueryMobileNumber(s);
						} catch (Exception e) {

						}
					}	 
				}
			}else
			if(buf[start+5] == (byte)0x04)
			{
				byte by1;
				by1  = buf[start+13];
				if((by1&0x01) > 0){;};				
				by1  = buf[start+12];
				if((by1&0x01) > 0){;};
				// The status word is byte 12 times 256 plus byte 13, taken as signed byte values.
				if(Cback !=null) Cback.OnCarStatus(buf[start+12]*256+buf[start+13]);	//取状态
			}
			else
			if(buf[start+5] == (byte)0x8f)
			{				
				if(buf[start+6] == (byte)0x05)
				{
					if(Cback !=null) Cback.OnSendHeartbeat();
				}	    		
			}
			// Any frame with its full length present is consumed here, whether recognised or not.
			ret = start+i+8;
		}		
	    return ret;
	}
	public int login(String user,String passwd)
	{
		return 0;
	}
	
	public int logout()
	{
		return 0;
	}
	
	/**
	 * ctrl 0 to 4 sends the matching NetCmd byte, paired by position with the names in cmdstr, and
	 * returns 1; above 4 nothing is sent and 0 is returned.
	 */
	public int carRemoteCtrl(int ctrl)
	{
		byte NetCmd[] = {0x02,0x01,0x31,0x30,0x03};
		String cmdstr[]={"lock","unlock","start","stop","findcar"};
		if(ctrl<=4)
		   SendCmd(NetCmd[ctrl]);
		else
			return 0;
		
		return 1;		
	}
	
	public int getCarPosition()
	{		
		return 0;
	}
	/**
	 * Write failures, including a socket that was never opened, are printed and not reported to
	 * the caller.
	 */
	public void sendMessage_btye(byte[] buf) {
		try {
			OutputStream os = _socket_2.getOutputStream();
			os.write(buf);
			os.flush();
		} catch (Exception e) {
			System.out.println("send:" + e.getMessage());
		}
	}	
	public void SendHeartbeat(){
		byte[] msg = new byte[]{(byte)0xA5,0x09,0,0,0,0x05,0,0,0,0};		
		byte cs = 0,i;
		for(i = 1;i< msg.length;i++)
			cs += msg[i];
		// Byte 2 is zero while summing, and storing the negated sum there makes bytes 1 onward add
		// up to 0 mod 256: here the sum is 0x0E, so byte 2 becomes 0xF2.
		cs = (byte)(1+~cs);
		msg[2] = cs;		
		sendMessage_btye(msg);		
	}		
	public void SendCmd(byte cmd)
	{	  
	  // A 15-byte frame with the command byte last; the 0x52 bytes at 6 to 9 stay unless userid is
	  // positive.
	  byte msg[] = new byte[]{(byte)0xA5,0x0E,0,0,0,(byte)0x81,0x52,0x52,0x52,0x52,0,0,0,0,0x01 };	  
	  msg[14] = cmd;	  
	  byte cs = 0;	  
	  if(this.userid>0)
	   {	    	  
	    	// Big-endian order: userid 0x01020304 becomes 01 02 03 04.
	    	msg[6] = (byte)((this.userid>>24)&0xff);	    	
	    	msg[7] = (byte)((this.userid>>16)&0xff);
	    	msg[8] = (byte)((this.userid>>8 )&0xff);
	    	msg[9] = (byte)((this.userid>>0 )&0xff);	 
	   }
	   for(int i = 1;i< msg.length;i++)
			cs += msg[i];
	   cs = (byte)(1+~cs);
	   msg[2] = cs;
	   sendMessage_btye(msg);
	}
	public void SetPassword(String pwd)
	{	  
	  // Password bytes from getBytes fill bytes 15 to 22 with zero padding; more than 8 bytes
	  // returns without sending.
	  byte msg[] = new byte[]{(byte)0xA5,22,0,0,0,(byte)0x94,0x52,0x52,0x52,0x52,0,0,0,0,0x05,0x00 ,
			                  0x00 ,0x00,0x00,0x00,0x00,0x00,0x00};
	  byte pwdb[] = pwd.getBytes();
	  Log.d("xxx", pwdb.length+"");
	  if(pwdb.length > 8) return;
	  for(int i = 0;i < pwdb.length;i++){
		  msg[15+i] = pwdb[i];
	  }
	  if(this.userid>0)
	   {	    	  
	    	msg[6] = (byte)((this.userid>>24)&0xff);	    	
	    	msg[7] = (byte)((this.userid>>16)&0xff);
	    	msg[8] = (byte)((this.userid>>8 )&0xff);
	    	msg[9] = (byte)((this.userid>>0 )&0xff);
	    	
	   }
	   byte cs = 0; 
	   for(int i = 1;i< msg.length;i++)
			cs += msg[i];
	   cs = (byte)(1+~cs);	
	   msg[2] = cs;
	   sendMessage_btye(msg);
	}

	public void SetMobileNumber(String phone)
	{	  
	  // Phone bytes fill bytes 15 to 29 with zero padding; more than 15 bytes returns without
	  // sending.
	  byte msg[] = new byte[]{(byte)0xA5,29,0,0,0,(byte)0x94,0x00,0x01,0x00,0x01,0x56,0x71,0x26,0x77,
			                  0x03,0x00 ,0x00 ,0x00 ,0x00,0x00,0x00,0x00,0x00,0x00 ,
			                  0x00,0x00,0x00  ,0x00,0x00,0x00 };
	  byte phoneb[] = phone.getBytes();
	  Log.d("xxx2255", phone+phone.length());
	  if(phoneb.length > 15) return;
	  for(int i = 0;i < phoneb.length;i++){
		  msg[15+i] = phoneb[i];
	  }
	  if(this.userid>0)
	   {	    	  
	    	msg[6] = (byte)((this.userid>>24)&0xff);	    	
	    	msg[7] = (byte)((this.userid>>16)&0xff);
	    	msg[8] = (byte)((this.userid>>8 )&0xff);
	    	msg[9] = (byte)((this.userid>>0 )&0xff);
	    	
	   }
	   byte cs = 0; 
	   for(int i = 1;i< msg.length;i++)
			cs += msg[i];
	   cs = (byte)(1+~cs);	
	   msg[2] = cs;
	   sendMessage_btye(msg);
	}
	public void QueryMobileNumber()
	{	  
	  // Differs from the QueryFirewarever frame only in byte 14.
	  byte msg[] = new byte[]{(byte)0xA5,0x0E,0,0,0,(byte)0x93,0x00,0x01,0x00,0x01,0x56,0x71,0x26,0x77,
			                  0x03};	  
	  
	  byte cs = 0; 	
	  if(this.userid>0)
	   {	    	  
	    	msg[6] = (byte)((this.userid>>24)&0xff);	    	
	    	msg[7] = (byte)((this.userid>>16)&0xff);
	    	msg[8] = (byte)((this.userid>>8 )&0xff);
	    	msg[9] = (byte)((this.userid>>0 )&0xff);
	    	
	   }
	   for(int i = 1;i< msg.length;i++)
			cs += msg[i];
	   cs = (byte)(1+~cs);	
	   msg[2] = cs;
	   sendMessage_btye(msg);
	}
	public void QueryFirewarever()
	{	  
	  byte msg[] = new byte[]{(byte)0xA5,0x0E,0,0,0,(byte)0x93,0x00,0x01,0x00,0x01,0x56,0x71,0x26,0x77,
			                  0x01};	  
	  
	  byte cs = 0; 	
	  if(this.userid>0)
	   {	    	  
	    	msg[6] = (byte)((this.userid>>24)&0xff);	    	
	    	msg[7] = (byte)((this.userid>>16)&0xff);
	    	msg[8] = (byte)((this.userid>>8 )&0xff);
	    	msg[9] = (byte)((this.userid>>0 )&0xff);
	    	
	   }
	   for(int i = 1;i< msg.length;i++)
			cs += msg[i];
	   cs = (byte)(1+~cs);	
	   msg[2] = cs;
	   sendMessage_btye(msg);
	}
	/**
	 * Each byte becomes two lowercase hex digits preceded by a space, so {0xA5, 0x09} gives " a5
	 * 09".
	 */
	private static String byte2hex(byte[] buffer) {  
	    String h = "";  
	    
	    for (int i = 0; i < buffer.length; i++) {  
	        String temp = Integer.toHexString(buffer[i] & 0xFF);  
	        if (temp.length() == 1) {  
	            temp = "0" + temp;  
	        }  
	        h = h + " " + temp;  
	       
	    }  
	    return h;  

	}  
	//url: 地址,端口,用户,密码,路径,文件名
	public void SendUpdate(String url){
		String s ="UPDATE "+url;
		// The length byte 14 here is replaced once the text is appended.
		byte[] msghead = new byte[]{(byte)0xA5,14,0,0,0,(byte)0x82,0x52,0x52,0x52,0x52,0,0,0,0,0x00};
		byte[] urldata= s.getBytes();
		if(this.userid>0)
		   {	    	  
		    	msghead[6] = (byte)((this.userid>>24)&0xff);	    	
		    	msghead[7] = (byte)((this.userid>>16)&0xff);
		    	msghead[8] = (byte)((this.userid>>8 )&0xff);
		    	msghead[9] = (byte)((this.userid>>0 )&0xff);
		    	
		   }
		// The frame is the header plus the text plus one zero byte: for url "a", s is "UPDATE a",
		// msg is 15+8+1 = 24 bytes and byte 1 becomes 23.
		byte [] msg = new byte[msghead.length + s.length()+1];
		Arrays.fill(msg, (byte) 0);
		int i;
		for(i = 0;i < msghead.length ;i++ )
		{
			msg[i] = msghead[i];
		}
		for(i = 0;i < urldata.length;i++ )
		{
			msg[msghead.length+i] = urldata[i];
		}	
		msg[1] = (byte)(msg.length-1);
		byte cs = 0; 		
		for(i = 1;i< msg.length;i++)
		{
			cs += msg[i];
		}
		cs = (byte)(1+~cs);
		msg[2] = cs;
		Log.d("xxxx", AoderCtr.byte2hex(msg));
	    sendMessage_btye(msg);
		
	}

}
