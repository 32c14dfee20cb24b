/*
 * Callbacks that AoderCtr raises as server frames are parsed, one method per event kind.
 */
package com.rendavio.web;

public interface IAodCom {
	void OnAlarm(String data);
	void Update(String url);
	void OnUpdate(String data);
	void OnCarStatus(int status);
	void OnSendHeartbeat();
	void OnQueryMobileNumber(String data);
	void OnQueryFirewarever(String data);
	void OnSetMobileNumber();
	void OnSetSetPassword();
}
