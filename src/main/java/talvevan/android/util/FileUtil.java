package talvevan.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 文件工具类：保存图片、读取缩小的图片、按扩展名取文件的MIME类型
 */
public class FileUtil {

	/** 把图片存为PNG到path；没有图片或写入失败时返回false */
	public static boolean bitmapToFile(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		try {
			File file = new File(path);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 按采样率解码path的图片，短边不小于size像素 */
	public static Bitmap getBitmapByPath(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int shorter = Math.min(options.outWidth, options.outHeight);
		int sample = 1;
		while (size > 0 && shorter / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 按文件扩展名取MIME类型，未知时为任意类型 */
	public static String getMIMEType(String filePath) {
		String type = null;
		int dot = filePath == null ? -1 : filePath.lastIndexOf('.');
		if (dot >= 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filePath.substring(dot + 1).toLowerCase());
		}
		return type == null ? "*/*" : type;
	}

	/** 读取客服发来的文本文件（GBK，与服务器发的文字相同）；读取失败返回null */
	public static String ReadTxtFile(String path) {
		StringBuilder sb = new StringBuilder();
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(path), "GBK")) {
			char[] buf = new char[1024];
			for (int n; (n = in.read(buf)) > 0; ) {
				sb.append(buf, 0, n);
			}
		} catch (IOException e) {
			return null;
		}
		return sb.toString();
	}
}
