package talvevan.android.util;

/**
 * Phone number helpers.
 */
public class NumberUtil {
	private static final String[] DIGIT_WORDS = { "零", "幺", "二", "三", "四", "五", "六", "七", "八", "九" };

	/** True for an 11-digit mainland mobile number. */
	public static boolean isCellPhone(String number) {
		return number != null && number.matches("1[3-9]\\d{9}");
	}

	/** The number as stored in the phone book: digits only, without the +86 / 0086 country prefix. */
	public static String getNumber(String number) {
		if (number == null) {
			return null;
		}
		String digits = number.replaceAll("[^0-9]", "");
		if (number.trim().startsWith("+86") && digits.startsWith("86")) {
			digits = digits.substring(2);
		} else if (digits.startsWith("0086")) {
			digits = digits.substring(4);
		}
		return digits;
	}

	/** Digits spelled one by one as they are read out in a phone number (1 as 幺); other characters stay. */
	public static String numberToWord(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c >= '0' && c <= '9') {
				sb.append(DIGIT_WORDS[c - '0']);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
