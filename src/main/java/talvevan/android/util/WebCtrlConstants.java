/*
 * Holds a single constant base URL for web service addresses.
 */
package talvevan.android.util;

public class WebCtrlConstants {
	public final static String BASE_URL = "http://service.example/";
}
