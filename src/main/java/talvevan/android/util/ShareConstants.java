package talvevan.android.util;

/**
 * 微信分享和支付的密钥。取值为占位值（MainApplication按调试版或正式版选app id）
 */
public class ShareConstants {
	public static String WC_APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String WC_MCH_ID = "YOUR_WECHAT_MCH_ID";
	public static final String WC_PRIVATE_KEY = "YOUR_WECHAT_PRIVATE_KEY";
}
