/*
 * Plain holder for one tb_app row, filled by AppDAO.find and written back by AppDAO.add and
 * update. Getters return the stored references, so the obyte array is shared with whoever set it.
 */
package com.calmero.modl;

public class Tb_app {
	private String password;// 密码
	private int autoEn;// 自动连接
	private int passwordEn;// 密码锁开关
	private String bleaddr;// 密码连接的车辆
	private int background;// 在后台消息免扰时间
	private int volume; // 音量
	/**
	 * Packed enable flags. Utils keeps this as three bytes with one bit per Utils constant and
	 * sets every bit by default.
	 */
	private byte[] obyte;

	public byte[] getobyte() {
		return obyte;
	}

	public void setobyte(byte[] b) {
		this.obyte = b;
	}

	public int getvolume() {
		return volume;
	}

	public void setvolume(int v) {
		this.volume = v;
	}

	public Tb_app(String password, int autoEn, int passwordEn, String bleaddr,
			int background, int volume, byte[] obyte) {
		super();
		this.password = password;
		this.autoEn = autoEn;
		this.passwordEn = passwordEn;
		this.bleaddr = bleaddr;
		this.background = background;
		this.volume = volume;
		this.obyte = obyte;
	}

	public Tb_app() {
		super();
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getautoEn() {
		return autoEn;
	}

	public void setbackground(int background) {
		this.background = background;
	}

	public int getbackground() {
		return background;
	}

	public void setautoEn(int autoEn) {
		this.autoEn = autoEn;
	}

	public int getpasswordEn() {
		return passwordEn;
	}

	public void setpasswordEn(int passwordEn) {
		this.passwordEn = passwordEn;
	}

	public String getbleaddr() {
		return bleaddr;
	}

	public void setbleaddr(String bleaddr) {
		this.bleaddr = bleaddr;
	}
}
