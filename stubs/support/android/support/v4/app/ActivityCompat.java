// Stand-in for the support library's ActivityCompat (not served by any registry): hands on to the framework.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
	/**
	 * This calls the framework method, which needs API 23; the library's version returns false
	 * below API 23.
	 */
	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		return activity.shouldShowRequestPermissionRationale(permission);
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
