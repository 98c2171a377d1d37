package talvevan.android.util;

/**
 * Checks of what a user typed for a business's contact details.
 */
public class RegularExpression {

	/** Digits only. */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("\\d+");
	}

	/** A mobile number, optionally with the +86 prefix. */
	public static boolean isPhoneNumber(String str) {
		return str != null && str.matches("(\\+?86)?1[3-9]\\d{9}");
	}

	/** A fixed line: area code 0xx(x) with an optional dash, 7 or 8 digits, an optional extension. */
	public static boolean isWorkPhone(String str) {
		return str != null && str.matches("0\\d{2,3}-?\\d{7,8}(-\\d{1,6})?");
	}

	/** A web address, with or without http(s)://. */
	public static boolean isWebUrl(String str) {
		return str != null
				&& str.matches("(?i)(https?://)?([a-z0-9]([a-z0-9-]*[a-z0-9])?\\.)+[a-z]{2,}(:\\d+)?(/[^\\s]*)?");
	}
}
