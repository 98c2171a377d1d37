package talvevan.android.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 服务器主机和应用的本地目录
 * {@link #url}是所有服务器地址的主机：设置了"edao"配置的"ip"时，MainApplication用它设置
 */
public class UriConfig {
	/** 资源地址（如xim_update_url）中写的主机 */
	public static String originalurl = "www.service.example";
	public static String url = originalurl;

	public static String getUrl() {
		return url;
	}

	public static String getServerUrl() {
		return "http://" + url;
	}

	/** 回拨："[]"代表"=%s&"（账号、密码、本机号码、拨打的号码） */
	public static String getCallbackUrl() {
		return getServerUrl() + "/a2buser/callback/callback.php?user_id[]pwd[]selfnumber[]callnumber[]";
	}

	/** 语音命令日志："[]"代表"=%s&"（user, type, request_result, voicetext, oper_log, oper_id） */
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

	/** 以分隔符结尾 */
	public static String getImageSavePath() {
		return dir(getSavePath() + "/image") + "/";
	}

	public static String getFileSavePath() {
		return dir(getSavePath() + "/file");
	}

	public static String getLogSavePath() {
		return dir(getSavePath() + "/log");
	}

	/** 店铺形象照片 */
	public static String getBizPhoto() {
		return getImageSavePath() + "biz_photo.jpg";
	}

	/** 营业执照照片 */
	public static String getLicencePhoto() {
		return getImageSavePath() + "licence_photo.jpg";
	}

	public static boolean hasBizPhoto() {
		return new File(getBizPhoto()).exists();
	}

	public static boolean hasLicencePhoto() {
		return new File(getLicencePhoto()).exists();
	}

	/** path处图片在媒体库中的content Uri，媒体库中没有时为文件Uri */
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
