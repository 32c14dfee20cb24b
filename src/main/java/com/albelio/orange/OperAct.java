/*
 * Shows a scrollable text block with a back button. One touch listener dims the button's
 * background while it is pressed, and one click listener finishes the screen when the back button
 * is tapped.
 */
package com.albelio.orange;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class OperAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_oper);
		TextView tv=(TextView) findViewById(R.id.operation);
		// Lets the TextView scroll its own text when the text is taller than the view.
		tv.setMovementMethod(ScrollingMovementMethod.getInstance());

		timebtn_back=(Button) findViewById(R.id.time_backbtn);
		timebtn_back.setOnTouchListener(tls);
		timebtn_back.setOnClickListener(bcl);
	}
	
	
	View.OnTouchListener tls=new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Alpha 55 is set on press and 255 on release. Returning false leaves the event
			// unconsumed, so the click listener still receives the tap.
			Drawable tt=v.getBackground();
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				tt.setAlpha(55);
				v.setBackground(tt);
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				tt.setAlpha(255);
				v.setBackground(tt);
			}
			return false;
		}
	};
	View.OnClickListener bcl=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent it=null;
			switch (v.getId()) 
			{
			// In this file only the back button is given this listener, so the time_addbtn case
			// runs only if another view registers it.
			case R.id.time_backbtn:
				curact.finish();
				break;
			
			case R.id.time_addbtn:
				it=new Intent(curact,TimeAddAct.class);
				startActivity(it);
				break;
				
			default:
				break;
				
			}
		}
	};

}
