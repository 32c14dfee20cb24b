/*
 * Tracks Bluetooth and vehicle status as bit flags packed into two bytes. ble_statebyte holds the
 * connection state, crypt-key, pending-update and lock flags, while car_statebyte is replaced
 * whole by setacclockstate. isupdate compares both bytes and the signal strength against saved
 * copies, so a poller sees each change once. The two update checks consume their flag as they read
 * it.
 */
package com.calmero.utils;

public class State {
	private byte ble_statebyte = 0;
	private byte car_statebyte = 0;

	private byte ble_statebyte_s = 0;
	private byte car_statebyte_s = 0;

	private int rssi;
	private int temp_rssi;
	// bit: 1 needupdate
	// 0 wait
	public boolean isupdate() {
		boolean ret;
		// On any difference the saved copies are refreshed, so a second call with no new change
		// returns false.
		if (ble_statebyte_s != ble_statebyte || car_statebyte_s != car_statebyte
				|| temp_rssi != rssi) {
			ble_statebyte_s = ble_statebyte;
			car_statebyte_s = car_statebyte;
			temp_rssi = rssi;
			ret = true;
		} else
			ret = false;
		return ret;
	}

	public void setrssi(int rssi) {
		this.rssi = rssi;
	}

	/**
	 * In ble_statebyte, 0x04 marks the crypt key, 0x08 and 0x10 are one-shot update requests, 0x20
	 * is the lock flag and 0xC0 holds the connection state, so these masks do not overlap.
	 */
	private static final byte blecryptkey_update_maskbit = (byte) 0x08;
	private static final byte blePASSWORD_UPDATE_maskbit = (byte) 0x10;
	private static final byte blelockstate_maskbit = (byte) 0x20;

	// bit: 1 为密码修改到蓝牙
	// 0 等待设置
	public void setblecryptkeyupdate() {
		ble_statebyte |= blecryptkey_update_maskbit;
	}

	public boolean isblecryptkeyupdate() {
		boolean ret;
		if ((ble_statebyte & blecryptkey_update_maskbit) == blecryptkey_update_maskbit) {
			ret = true;
			// This is test and clear: the first call after setblecryptkeyupdate returns true, and
			// later calls return false until the flag is set again.
			ble_statebyte &= ~blecryptkey_update_maskbit;
		} else {
			ret = false;
		}
		return ret;
	}

	public void setblepasswordupdate() {
		ble_statebyte |= blePASSWORD_UPDATE_maskbit;
	}

	public boolean isblepasswordupdate() {
		boolean ret;
		if ((ble_statebyte & blePASSWORD_UPDATE_maskbit) == blePASSWORD_UPDATE_maskbit) {
			ret = true;
			ble_statebyte &= ~blePASSWORD_UPDATE_maskbit;
		} else {
			ret = false;
		}
		return ret;
	}

	// bit: 1 为密码开门
	// 0 等待密码
	public boolean isbleislocked() {
		boolean ret;
		if ((ble_statebyte & blelockstate_maskbit) == blelockstate_maskbit) {
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	public void setblelocked() {
		ble_statebyte |= blelockstate_maskbit;
	}

	public void setbleunlocked() {
		ble_statebyte &= ~blelockstate_maskbit;
	}

	// bit: 11 为正在连接
	// 10 为连接
	// 00 为断开状态

	private static final byte bleconnectstate_maskbit = (byte) 0xc0; // 1100 0000
	private static final byte bleconnecting_maskbit = (byte) 0xc0; // 1100 0000
	private static final byte bleconnected_maskbit = (byte) 0x80;
	private static final byte bledisconnected_maskbit = 0;
	//get state
	// ble 当前状态是否为连接状态
	public boolean isbleconnected() {
		// The two-bit pattern 01 (0x40 alone) satisfies none of the three connection tests.
		return ((ble_statebyte & bleconnectstate_maskbit) == bleconnected_maskbit);
	}

	public boolean isbleconnecting() {
		return ((ble_statebyte & bleconnectstate_maskbit) == bleconnecting_maskbit);
	}

	public boolean isbledisconnected() {
		return ((ble_statebyte & bleconnectstate_maskbit) == bledisconnected_maskbit);
	}
	// set state
	public void setbleconnected() {
		ble_statebyte &= ~bleconnectstate_maskbit;
		ble_statebyte |= bleconnected_maskbit;
	} 
	public void setbleconnecting() {
		// This only sets bits, so it moves both connected (10) and disconnected (00) to connecting
		// (11).
		ble_statebyte |= bleconnecting_maskbit;
	}
	public void setbledisconnected() {
		// Dropping the connection also clears the crypt-key bit. For example, 0x84 (connected, key
		// set) becomes 0x00.
		ble_statebyte &= ~bleconnectstate_maskbit;
		this.setnocryptkey();
	}
	
	
	//开关状态
	private static final byte accstate_maskbit = (byte) 0x04;
	private static final byte lockstate_maskbit = (byte) 0x02;
	
	public boolean iscarunlocked() {
		return (car_statebyte & lockstate_maskbit) == lockstate_maskbit;
	}
	public boolean iscaracconed() {
		return(car_statebyte & accstate_maskbit)==accstate_maskbit;
	}
	public void setacclockstate(byte b) {
		car_statebyte=b;
	}

	//密码
	private static final byte cryptkeystate_maskbit = (byte) 0x04;

	//是否是已加密状态
	public boolean isokcryptkey() {
		return (ble_statebyte & cryptkeystate_maskbit) == cryptkeystate_maskbit;
	}
	
	
	public void setnocryptkey() {
		ble_statebyte &= ~cryptkeystate_maskbit;
	}
	public void setokcryptkey() {
		ble_statebyte |= cryptkeystate_maskbit;
	}
	
	
}
