package talvevan.android.util;

import java.util.Arrays;
import java.util.List;

/**
 * 按扩展名判断文件的媒体类型
 */
public class MediaFile {
	private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "wav", "amr", "awb", "wma", "ogg", "aac",
			"mid", "midi", "xmf", "flac", "3gpp", "xwx");

	public static boolean isAudioFileType(String path) {
		if (path == null) {
			return false;
		}
		int dot = path.lastIndexOf('.');
		return dot >= 0 && AUDIO.contains(path.substring(dot + 1).toLowerCase());
	}
}
