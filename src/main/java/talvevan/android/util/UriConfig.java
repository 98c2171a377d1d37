package talvevan.android.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * The server host and the app's local directories.
 * {@link #url} is the host of every server URL: MainApplication sets it from the "edao" preference "ip" when that is set.
 */
public class UriConfig {
	/** The host the resource URLs (such as xim_update_url) are written with. */
	public static String originalurl = "www.service.example";
	public static String url = originalurl;

	public static String getUrl() {
		return url;
	}

	public static String getServerUrl() {
		return "http://" + url;
	}

	/** Call-back dialling: "[]" stands for "=%s&" (account, password, own number, number to dial). */
	public static String getCallbackUrl() {
		return getServerUrl() + "/a2buser/callback/callback.php?user_id[]pwd[]selfnumber[]callnumber[]";
	}

	/** Voice-command log: "[]" stands for "=%s&" (user, type, request_result, voicetext, oper_log, oper_id). */
	public static String getLoguseraction() {
		return getServerUrl() + "/a2buser/useraction/loguseraction.php?user[]type[]request_result[]voicetext[]oper_log[]oper_id[]";
	}

	private static String dir(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	public static String getSavePath() {
		return dir(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ydx");
	}

	/** Ends with a separator. */
	public static String getImageSavePath() {
		return dir(getSavePath() + "/image") + "/";
	}

	public static String getFileSavePath() {
		return dir(getSavePath() + "/file");
	}

	public static String getLogSavePath() {
		return dir(getSavePath() + "/log");
	}

	/** Photo of the business (店铺形象). */
	public static String getBizPhoto() {
		return getImageSavePath() + "biz_photo.jpg";
	}

	/** Photo of the business licence (营业执照). */
	public static String getLicencePhoto() {
		return getImageSavePath() + "licence_photo.jpg";
	}

	public static boolean hasBizPhoto() {
		return new File(getBizPhoto()).exists();
	}

	public static boolean hasLicencePhoto() {
		return new File(getLicencePhoto()).exists();
	}

	/** The media store's content Uri of the picture at path, or its file Uri when the store does not hold it. */
	public static Uri picToUri(Context context, String path) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?",
					new String[] { path }, null);
			if (cursor != null && cursor.moveToFirst()) {
				return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + cursor.getLong(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return Uri.fromFile(new File(path));
	}
}
