/*
 * Shows the borrowing terms. Its back button only closes this screen, returning to whichever
 * screen opened it.
 */
package com.albelio.orange;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

//借车条款
public class Term extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_term);
		// Held in the timebtn_back field inherited from BaseAct.
		timebtn_back = (Button) findViewById(R.id.time_backbtn);
		timebtn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
