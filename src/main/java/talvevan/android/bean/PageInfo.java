package talvevan.android.bean;

import java.util.ArrayList;

/**
 * 首页分页条目（firstpage/json.php 的 pageinfo），含该页的链接列表
 */
public class PageInfo {

	private String title;
	private String desc;
	private String picUrl;
	private ArrayList<WebUrl> webUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public ArrayList<WebUrl> getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(ArrayList<WebUrl> webUrl) {
		this.webUrl = webUrl;
	}
}
