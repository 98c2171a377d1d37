package talvevan.android;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

/**
 * 表情解析：聊天文字中的表情字符换成表情图片（图片为表情键盘的 emoji_0x&lt;码点&gt;）
 */
public class SmileyParser {

	private static final int[] CODE_POINTS = {
			0x1f319, 0x1f31f, 0x1f339, 0x1f33b, 0x1f341, 0x1f343, 0x1f37a, 0x1f380, 0x1f381, 0x1f382,
			0x1f385, 0x1f3e0, 0x1f431, 0x1f436, 0x1f444, 0x1f446, 0x1f447, 0x1f448, 0x1f449, 0x1f44a,
			0x1f44c, 0x1f44d, 0x1f44e, 0x1f44f, 0x1f457, 0x1f466, 0x1f467, 0x1f468, 0x1f469, 0x1f47b,
			0x1f47f, 0x1f48e, 0x1f494, 0x1f4a3, 0x1f4aa, 0x1f4f1, 0x1f50d, 0x1f559, 0x1f601, 0x1f602,
			0x1f603, 0x1f604, 0x1f609, 0x1f60a, 0x1f60c, 0x1f60d, 0x1f60f, 0x1f612, 0x1f613, 0x1f614,
			0x1f616, 0x1f618, 0x1f61a, 0x1f61c, 0x1f61d, 0x1f61e, 0x1f620, 0x1f621, 0x1f622, 0x1f623,
			0x1f625, 0x1f628, 0x1f62a, 0x1f62d, 0x1f630, 0x1f631, 0x1f632, 0x1f633, 0x1f637, 0x1f64f,
			0x1f697, 0x2600, 0x2601, 0x2614, 0x2615, 0x26a1, 0x26bd, 0x270a, 0x270c, 0x2764 };

	/** 表情键盘可输入的全部表情字符，与 CODE_POINTS 一一对应 */
	public static final String[] mSmileyTexts = new String[CODE_POINTS.length];

	private static final Pattern PATTERN;

	static {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_POINTS.length; i++) {
			mSmileyTexts[i] = new String(Character.toChars(CODE_POINTS[i]));
			if (i > 0)
				sb.append('|');
			sb.append(Pattern.quote(mSmileyTexts[i]));
		}
		PATTERN = Pattern.compile(sb.toString());
	}

	/** 把文字中的表情字符换成图片，返回可直接显示的文字 */
	public CharSequence replace(CharSequence text, Context context) {
		if (text == null)
			return "";
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = PATTERN.matcher(text);
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		while (matcher.find()) {
			int cp = Character.codePointAt(text, matcher.start());
			int resId = context.getResources().getIdentifier("emoji_0x" + Integer.toHexString(cp), "drawable",
					context.getPackageName());
			if (resId == 0)
				continue;
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, size, size);
			builder.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
