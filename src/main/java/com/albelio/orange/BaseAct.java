/*
 * Base screen: onCreate stores the CtrApp application and this activity in fields, so subclasses
 * can use them only after calling super.onCreate.
 */
package com.albelio.orange;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

public class BaseAct extends Activity {
	public CtrApp application;
	public Activity curact;
	public Button timebtn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (CtrApp) getApplication();
		curact = this;
	}
}
