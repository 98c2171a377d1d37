/*
 * Keeps one static logcat flag, false by default, behind a getter and setter.
 */
package talvevan.android.util;

public class AppConfig {
	private static boolean isLogcat = false;

	public static boolean isLogcat() {
		return isLogcat;
	}

	public static void setLogcat(boolean isLogcat) {
		AppConfig.isLogcat = isLogcat;
	}
}
