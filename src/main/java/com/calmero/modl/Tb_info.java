/*
 * Plain holder for one tb_info device row, built by Ble_infoDAO from each cursor row and read back
 * through its getters when inserting or updating.
 */
package com.calmero.modl;

public class Tb_info {
	private String ble_name;
	private String ble_addr;
	/**
	 * The 16-byte array only survives the no-argument constructor. The full constructor and
	 * setcpyte replace it with whatever reference they receive, without copying it or checking its
	 * length.
	 */
	private byte[] cpyte = new byte[16];
	private int rssi;
	private String car_number;
	private int car_image;
	private String ein;
	

	public Tb_info(String ble_name, String ble_addr, byte[] cpyte, int rssi, String car_number, int car_image,String ein) {
		super();
		this.ble_name = ble_name;
		this.ble_addr = ble_addr;
		this.cpyte = cpyte;
		this.rssi = rssi;
		this.car_number = car_number;
		this.car_image = car_image;
		this.ein=ein;
	}

	public Tb_info() {
		super();
	}

	public String getname() {
		return ble_name;
	}

	public void setname(String ble_name) {
		this.ble_name = ble_name;
	}

	/**
	 * Ble_infoDAO matches rows on this value when updating, finding and deleting.
	 */
	public String getaddr() {
		return ble_addr;
	}

	public void setaddr(String ble_addr) {
		this.ble_addr = ble_addr;
	}

	public byte[] getcpyte() {
		return cpyte;
	}

	public void setcpyte(byte[] cpyte) {
		this.cpyte = cpyte;
	}
	public void setein(String ein) {
		this.ein=ein;
	}
	
	public int getrssi() {
		return rssi;
	}

	public void setrssi(int rssi) {
		this.rssi = rssi;
	}
	public void setcar_number(String car_number) {
		this.car_number = car_number;
	}

	public String getcar_number() {
		return car_number;
	}
	public void setcar_image(int car_image) {
		this.car_image = car_image;
	}
	
	public int getcar_image() {
		return car_image;
	}
	
	public String getein() {
		return ein;
	}
}
