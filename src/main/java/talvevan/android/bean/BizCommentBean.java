package talvevan.android.bean;

/**
 * 商家评论，字段名即服务器 JSON 的键
 */
public class BizCommentBean {

	private String score;
	private String truename;
	private String username;
	private String commenttime;
	private String servicecomment;

	public String getScore() {
		return score;
	}

	public String getTruename() {
		return truename;
	}

	public String getUsername() {
		return username;
	}

	public String getCommenttime() {
		return commenttime;
	}

	public String getServicecomment() {
		return servicecomment;
	}
}
