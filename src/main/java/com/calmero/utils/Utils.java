/*
 * Caches the stored settings row from AppDAO, mainly three bytes of enable bits and the volume,
 * and writes changes straight back. The constructor makes sure a row exists and adds one when the
 * table is empty. The enable-bit setter and setvolume then persist at once by rewriting the row.
 */
package com.calmero.utils;

import android.content.Context;

import com.calmero.dao.AppDAO;
import com.calmero.modl.Tb_app;

public class Utils {
	Context context;
	byte obyte[];
	int volume;
	Tb_app tb_app=null;
	
	/**
	 * Bit index who maps to byte who/8 and mask maskbit[who%8]. For example, LOCK_VIBTA 11 lands
	 * in obyte[1] with mask 0x08. The twenty constants below use indices 0 to 19, all within the
	 * three bytes.
	 */
	private static final byte[] maskbit = new byte[] { (byte) 0x01,
			(byte) 0x02, (byte) 0x04, (byte) 0x08, (byte) 0x10, (byte) 0x20,
			(byte) 0x40, (byte) 0x80 };
	public static final int ACC_ON_SOUND=0;
	public static final int ACC_ON_VIBTA=1;
	public static final int ACC_UN_SOUND=2;
	public static final int ACC_UN_VIBTA=3;
	public static final int BLE_C_SOUND=4;
	public static final int BLE_C_VIBTA=5;
	public static final int BLE_D_SOUND=6;
	public static final int BLE_D_VIBTA=7;
	public static final int FIND_SOUND=8;
	public static final int FIND_VIBTA=9;
	public static final int LOCK_SOUND=10;
	public static final int LOCK_VIBTA=11;
	public static final int UNLOCK_SOUND=12;
	public static final int UNLOCK_VIBTA=13;
	public static final int NUME_SOUND=14;
	public static final int NUME_VIBTA=15;
	public static final int P_SOUND=16;
	public static final int P_VIBTA=17;
	public static final int MTOUCH_SOUND=18;
	public static final int MTOUCH_VIBTA=19;
	 

	public Utils(Context context) {
		this.context = context;
		AppDAO pwdDAO = new AppDAO(context);
		if (pwdDAO.getCount() > 0) {
			tb_app = pwdDAO.find();
			obyte=tb_app.getobyte();
			volume=tb_app.getvolume();
			if(obyte==null)
				{
					// Every bit is set by default, so all twenty flags read as enabled until
					// cleared. This replacement stays only in memory until the next save.
					obyte=new byte[3];obyte[0]=(byte) 0xff;obyte[1]=(byte) 0xff;obyte[2]=(byte) 0xff;
				}
			else if(obyte.length!=3)
				{
					obyte=new byte[3];obyte[0]=(byte) 0xff;obyte[1]=(byte) 0xff;obyte[2]=(byte) 0xff;
				}
				
		} else {
			obyte=new byte[3];obyte[0]=(byte) 0xff;obyte[1]=(byte) 0xff;obyte[2]=(byte) 0xff;	
			tb_app = new Tb_app("", 0, 0, "", 0, 0,obyte);
			pwdDAO.add(tb_app);
		}
		pwdDAO.close();
	}
	public void updata(){
		AppDAO pwdDAO = new AppDAO(context);
		if (pwdDAO.getCount() > 0) {
			tb_app = pwdDAO.find();
			obyte=tb_app.getobyte();
			volume=tb_app.getvolume();

		}
		pwdDAO.close();
	}
	public void save(){
		tb_app.setobyte(obyte);
		AppDAO pwdDAO = new AppDAO(context);
		pwdDAO.update(tb_app);
		pwdDAO.close();
	}

	public void setvolume(int v) {
		tb_app.setvolume(v);
		AppDAO pwdDAO = new AppDAO(context);
		pwdDAO.update(tb_app);
		pwdDAO.close();	
	}

	public int getvolume() {
		return volume;
	}

	public byte[] getobyte(){return obyte;};

	public void setENbits( int who,boolean bool){
		if (bool){
			// who must be from 0 to 23, or the array access throws, and each change is saved at
			// once.
			obyte[who/8]|=maskbit[who%8];
		}
		else{
			obyte[who/8] &=~maskbit[who%8];
		}
		save();
	}			

	public boolean getENbits( int who){
		if(obyte==null) return false;
		return (obyte[who/8]&maskbit[who%8])==maskbit[who%8];
	}


}
