/*
 * Converts Chinese text to toneless uppercase pinyin with pinyin4j and uses it to match spoken or
 * typed replies against keyword lists. getPingYin is the shared step: contrastToPinYin,
 * contrastTo4 and contrastTo2 convert each message with it before their substring or regex checks.
 * getFirstLetter gives an initial from the first convertible character.
 */
package talvevan.android.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtil {
    /**
     * A null argument throws; an empty one gives "".
     */
    public static String getFirstLetter(String chines) {
        String pinyinName = "";
        char[] nameChar = chines.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // 只取第一个能转换的字符
        for (char c : nameChar) {
            // Characters above 128 are looked up in pinyin4j; those without a reading, or whose
            // lookup fails, are skipped so the next character is tried, e.g. "张三" gives "Z".
            if (c > 128) {
                try {
                    String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(c, defaultFormat);
                    if (pinyinArray == null || pinyinArray.length == 0) {
                        continue;
                    }
                    pinyinName += pinyinArray[0].charAt(0);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                    continue;
                }
            } else {
                // An ASCII character is taken as is, without uppercasing, e.g. "abc" gives "a".
                pinyinName += c;
            }
            // Stops after the first character that produced output.
            break;
        }
        return pinyinName;
    }

    /**
     * 汉字转换为汉语拼音
     *
     * @param chines 汉字
     * @return 拼音
     */
    public static String getPingYin(String chines) {
        if (null == chines || chines.trim().length() < 1)
            return "";

        String pinyinName = "";
        try {
            // Removes all whitespace, so "北 京" and "北京" both give "BEIJING"; ü is written as V.
            chines = chines.trim().replaceAll(" ", "").replaceAll("\\s*", "");
            char[] nameChar = chines.toCharArray();
            HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
            defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
            defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
            String[] mPinyinArray;
            try {
                for (int i = 0; i < nameChar.length; i++) {
                    // Only characters in U+4E00–U+9FA5 are converted, using the first reading
                    // pinyin4j lists; everything else is copied through.
                    if (Character.toString(nameChar[i]).matches("[\\u4E00-\\u9FA5]+")) {
                        mPinyinArray = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
                        pinyinName += mPinyinArray[0];
                    } else {
                        pinyinName += Character.toString(nameChar[i]);
                    }
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            pinyinName = "";
        }
        return pinyinName;
    }

    /**
     * 对比message中是否包含包含拼音
     *
     * @param message list
     * @param pinyin  拼音集合
     */
    public static boolean contrastToPinYin(ArrayList<String> message, String[] pinyin) {
        boolean flag = true;
        if (pinyin == null || message == null) {
            return false;
        }
        // A first element of "4" or "2" runs the yes-style or option-2 check first and falls
        // through to plain matching when it fails. The array must hold at least one element.
        if (pinyin[0].equals("4") && contrastTo4(message)) {
            return true;
        }
        if (pinyin[0].equals("2") && contrastTo2(message)) {
            return true;
        }
        for (String s : message) {
            for (String py : pinyin) {
                // True when any message's pinyin contains any non-null entry, ignoring case.
                if (py != null && getPingYin(s).toLowerCase().contains(py.toLowerCase())) {
                    return flag;
                }
            }
        }
        return false;
    }


    /**
     * 判断消息是否为肯定的回答
     *
     * @param message 数据
     * @return boolean
     */
    public static boolean contrastTo4(List<String> message) {
        boolean flag = true;
        String str_s[] = {"4", "s", "x", "yes", "dui", "keyi", "ok", "xing", "xin", "yao", "zi", "zhi",
                "hao", "queding", "fasong", "huifu"};
        Pattern pat;
        Matcher mat;
        String msg;
        for (String s : message) {
            if (s == null) {
                continue;
            }

            msg = PinYinUtil.getPingYin(s).toUpperCase();
            // Negation is checked first and ends the whole check with false, e.g. "不行" becomes
            // "BUXING", which contains BU.
            if (msg.contains("BU") || msg.contains("NO") || msg.contains("FO") || msg.contains("FAO")) {
                flag = false;
                return flag;
            }
            // Each keyword is tried as a case-insensitive regex; one hit returns true, e.g. "好的"
            // becomes "HAODE", which contains HAO.
            for (String aStr_s : str_s) {
                pat = Pattern.compile(aStr_s, Pattern.CASE_INSENSITIVE);
                mat = pat.matcher(msg);
                if (mat.find()) {
                    return flag;
                }
            }
        }
        return false;
    }


    /**
     * 判断消息的拼音是否匹配选项2
     */
    public static boolean contrastTo2(ArrayList<String> message) {
        boolean flag = true;
        String key[] = {"2", "er", "en", "ou"};
        for (String s : message) {
            for (String py : key) {
                String lower = getPingYin(s).toLowerCase();
                // Every key here is shorter than 5, so the length test always passes; "二" becomes
                // "er" and matches.
                if (py.length() < 5 && lower.contains(py)) {
                    return flag;
                }
            }
        }
        return false;
    }
}
