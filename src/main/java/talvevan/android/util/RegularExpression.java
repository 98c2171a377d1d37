package talvevan.android.util;

/**
 * 检查用户填写的商家联系方式
 */
public class RegularExpression {

	/** 纯数字 */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("\\d+");
	}

	/** 手机号，可带+86前缀 */
	public static boolean isPhoneNumber(String str) {
		return str != null && str.matches("(\\+?86)?1[3-9]\\d{9}");
	}

	/** 固定电话：区号0xx(x)，可带短横，7或8位号码，可带分机号 */
	public static boolean isWorkPhone(String str) {
		return str != null && str.matches("0\\d{2,3}-?\\d{7,8}(-\\d{1,6})?");
	}

	/** 网址，可带可不带http(s):// */
	public static boolean isWebUrl(String str) {
		return str != null
				&& str.matches("(?i)(https?://)?([a-z0-9]([a-z0-9-]*[a-z0-9])?\\.)+[a-z]{2,}(:\\d+)?(/[^\\s]*)?");
	}
}
