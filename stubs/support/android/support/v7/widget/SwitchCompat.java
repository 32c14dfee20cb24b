// Stand-in for the support library's SwitchCompat (not served by any registry): the framework's Switch.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * Unlike the library's SwitchCompat, which extends CompoundButton, this class is a Switch.
 */
public class SwitchCompat extends Switch {
	public SwitchCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
