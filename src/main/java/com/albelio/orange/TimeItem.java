/*
 * Plain holder for one alarm record; init sets every field and returns this.
 */
package com.albelio.orange;

public class TimeItem {
	int id;
	int devid;
	int week;
	int hour;
	int minute;

	TimeItem init(int idin, int devidin, int weekin, int hourin, int minutein) {
		id = idin;
		devid = devidin;
		week = weekin;
		hour = hourin;
		minute = minutein;
		return this;
	}
}
