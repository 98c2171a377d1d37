package talvevan.android.bean;

/**
 * 里程记录（米），字段名即服务器 JSON 的键
 */
public class DistanceBean {

	private String distance;
	private String iconname;
	private String nickname;
	private String usernumber;

	public String getDistance() {
		return distance;
	}

	public String getIconname() {
		return iconname;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUsernumber() {
		return usernumber;
	}
}
