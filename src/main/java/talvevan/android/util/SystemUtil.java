package talvevan.android.util;

import android.os.Build;

/**
 * System facts.
 */
public class SystemUtil {

	public static int getSDKLv() {
		return Build.VERSION.SDK_INT;
	}
}
