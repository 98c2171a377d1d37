package talvevan.android.bean;

/**
 * 分享积分，字段名即服务器 JSON 的键
 */
public class ShareScoreBean {

	private String score;

	public String getScore() {
		return score;
	}
}
