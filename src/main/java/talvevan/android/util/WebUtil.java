package talvevan.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网页工具类：网页的背景音乐，用浏览器打开网页
 */
public class WebUtil {
	private static final Pattern AUDIO_URL = Pattern.compile("(https?:)?//[^\"'\\s()<>]+?\\.(mp3|m4a|ogg|wav)",
			Pattern.CASE_INSENSITIVE);

	/** 网页HTML中的第一个音频地址（背景音乐），没有返回null */
	public static String captureHtml(String url) {
		String html = HttpGetUtil.get(null, url);
		if (html == null) {
			return null;
		}
		Matcher m = AUDIO_URL.matcher(html.replace("\\/", "/"));
		if (!m.find()) {
			return null;
		}
		String audio = m.group();
		return audio.startsWith("//") ? Uri.parse(url).getScheme() + ":" + audio : audio;
	}

	public static void openBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
