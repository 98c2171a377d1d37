package talvevan.android.util;

/**
 * The server's URLs, on the host of {@link UriConfig}.
 */
public class Http {

	private static String base() {
		return UriConfig.getServerUrl();
	}

	/** Portraits of a whole friend list (user_id, pwd). */
	public static String getFpfPicUrl() {
		return base() + "/a2buser/usericons/GetFriendPics.php";
	}

	/** One user's portrait and signature (user_id). */
	public static String getAHeadUrl() {
		return base() + "/a2buser/usericons/GetUserIcon.php";
	}

	/** Portrait upload (devicename, message, pwd; file part uploaded_file). */
	public static String getUploadUrl() {
		return base() + "/a2buser/usericons/UploadIcon.php";
	}

	public static String getHeadPicUrl() {
		return base() + "/a2buser/usericons/icons/";
	}

	public static String getBigHeadPicUrl() {
		return base() + "/a2buser/usericons/bigicons/";
	}

	/** The own business profile. */
	public static String getBizUrl() {
		return base() + "/a2buser/businessmanage/QueryBusiness.php";
	}

	public static String getBizApplyUrl() {
		return base() + "/a2buser/businessmanage/ApplyBusiness.php";
	}

	public static String getBizQueryUrl() {
		return base() + "/a2buser/businessmanage/QueryNearbyBusiness.php";
	}

	public static String getBizPicDir() {
		return base() + "/a2buser/businessmanage/pics/";
	}

	public static String getBizMiddlePicDir() {
		return base() + "/a2buser/businessmanage/middlepics/";
	}

	public static String getBizCommentUrl() {
		return base() + "/a2buser/businessmanage/BusinessComment.php";
	}

	public static String getBizCommentList() {
		return base() + "/a2buser/businessmanage/QueryBusinessComment.php";
	}

	public static String getBizOrderList() {
		return base() + "/a2buser/payment/queryorderlist.php";
	}

	/** Mileage report (username, pwd, distance, time). */
	public static String getDisPostUrl() {
		return base() + "/a2buser/usericons/distancepost.php";
	}

	public static String getAppDownLoadUrl() {
		return base() + "/download/edbl.apk";
	}
}
