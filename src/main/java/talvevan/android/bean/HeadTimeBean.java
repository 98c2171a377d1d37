package talvevan.android.bean;

/**
 * 头像缓存条目：账号、取得时间（毫秒）、头像文件名
 */
public class HeadTimeBean {

	private String loginName;
	private long gTime;
	private String picPath;

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public long getgTime() {
		return gTime;
	}

	public void setgTime(long gTime) {
		this.gTime = gTime;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
}
