/*
 * Shows a verification image drawn by the Verify singleton and logs the code text it holds; the
 * back button just finishes the screen.
 */
package com.albelio.orange;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class Secret extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_secret);
		
		ImageView ver = (ImageView)findViewById(R.id.verifycode);
		ver.setImageBitmap(Verify.getInstance().createBitmap());
		Log.d("aabbcc",Verify.getInstance().getCode());
		
		timebtn_back=(Button)findViewById(R.id.time_backbtn);
		timebtn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				curact.finish();
			}
		});
	}

}
