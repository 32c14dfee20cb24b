/*
 * Help screen whose only wired control is the back button. A touch listener dims the button's
 * background while it is pressed, and the shared click listener closes the activity. The click
 * listener also has a time_addbtn case that opens TimeAddAct, but onCreate attaches it to the back
 * button alone.
 */
package com.albelio.orange;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class HelpAct extends Activity {
    Button timebtn_back;
    Button timebtn_add;
    Activity curact;
    CtrApp application;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_help);
        application = (CtrApp)getApplication();

        curact = this;
        timebtn_back = (Button)findViewById(R.id.time_backbtn);

        // Both listeners go on the same button: the touch one gives press feedback and the click
        // one does the work.
        timebtn_back.setOnTouchListener(tls);

        timebtn_back.setOnClickListener(bcl);
    }

    View.OnClickListener bcl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
                case R.id.time_backbtn:
                    curact.finish();
                    break;
                case R.id.time_addbtn:
                    Intent intent = new Intent(curact,TimeAddAct.class);
                    HelpAct.this.startActivity(intent);
                    break;

            }

        }

    };
    /**
     * Alpha 55 out of 255 leaves the background roughly 22% opaque on ACTION_DOWN, and ACTION_UP
     * restores it fully; other actions leave it unchanged.
     */
    View.OnTouchListener tls = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Drawable tt = v.getBackground();

            if(event.getAction()==MotionEvent.ACTION_DOWN)
            {
                tt.setAlpha(55);
                v.setBackground(tt);
            }
            else if(event.getAction() == MotionEvent.ACTION_UP)
            {
                tt.setAlpha(255);
                v.setBackground(tt);
            }
            // Returning false leaves the event unconsumed, so the view still runs its normal click
            // handling.
            return false;
        }
    };
}
