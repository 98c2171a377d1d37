package talvevan.android.util;

/**
 * 服务器地址，主机取自{@link UriConfig}
 */
public class Http {

	private static String base() {
		return UriConfig.getServerUrl();
	}

	/** 整个好友列表的头像（user_id, pwd） */
	public static String getFpfPicUrl() {
		return base() + "/a2buser/usericons/GetFriendPics.php";
	}

	/** 单个用户的头像和签名（user_id） */
	public static String getAHeadUrl() {
		return base() + "/a2buser/usericons/GetUserIcon.php";
	}

	/** 上传头像（devicename, message, pwd；文件字段uploaded_file） */
	public static String getUploadUrl() {
		return base() + "/a2buser/usericons/UploadIcon.php";
	}

	public static String getHeadPicUrl() {
		return base() + "/a2buser/usericons/icons/";
	}

	public static String getBigHeadPicUrl() {
		return base() + "/a2buser/usericons/bigicons/";
	}

	/** 自己的商家资料 */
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

	/** 上报里程（username, pwd, distance, time） */
	public static String getDisPostUrl() {
		return base() + "/a2buser/usericons/distancepost.php";
	}

	public static String getAppDownLoadUrl() {
		return base() + "/download/edbl.apk";
	}
}
