package talvevan.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * File helpers: saving a bitmap, reading a scaled-down bitmap, the MIME type of a file by its extension.
 */
public class FileUtil {

	/** Saves bitmap as a PNG at path; false when there is no bitmap or it cannot be written. */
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

	/** The picture at path, decoded with a sample size that keeps its shorter side at least size pixels. */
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

	/** The MIME type for the file's extension, or any type. */
	public static String getMIMEType(String filePath) {
		String type = null;
		int dot = filePath == null ? -1 : filePath.lastIndexOf('.');
		if (dot >= 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filePath.substring(dot + 1).toLowerCase());
		}
		return type == null ? "*/*" : type;
	}
}
