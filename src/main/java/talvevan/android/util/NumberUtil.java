package talvevan.android.util;

/**
 * 电话号码工具类
 */
public class NumberUtil {
	private static final String[] DIGIT_WORDS = { "零", "幺", "二", "三", "四", "五", "六", "七", "八", "九" };

	/** 是否为11位大陆手机号 */
	public static boolean isCellPhone(String number) {
		return number != null && number.matches("1[3-9]\\d{9}");
	}

	/** 通讯录中存的号码：只留数字，去掉+86 / 0086国家前缀 */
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

	/** 按电话号码的读法逐个读出数字（1读作幺）；其他字符不变 */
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
