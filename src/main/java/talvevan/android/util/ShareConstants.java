package talvevan.android.util;

/**
 * WeChat keys for share and pay. The values are placeholders (MainApplication picks the app id for debug or release).
 */
public class ShareConstants {
	public static String WC_APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String WC_MCH_ID = "YOUR_WECHAT_MCH_ID";
	public static final String WC_PRIVATE_KEY = "YOUR_WECHAT_PRIVATE_KEY";
}
