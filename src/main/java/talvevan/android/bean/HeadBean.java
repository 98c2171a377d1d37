package talvevan.android.bean;

/**
 * 头像信息：好友账号、头像文件名、签名（均为 GBK 的 URL 编码）
 */
public class HeadBean {

	private String friend_name;
	private String image_name;
	private String message;

	public String getFriend_name() {
		return friend_name;
	}

	public String getImage_name() {
		return image_name;
	}

	public String getMessage() {
		return message;
	}
}
