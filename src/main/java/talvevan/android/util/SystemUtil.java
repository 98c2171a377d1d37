package talvevan.android.util;

import android.os.Build;

/**
 * 系统信息
 */
public class SystemUtil {

	public static int getSDKLv() {
		return Build.VERSION.SDK_INT;
	}
}
