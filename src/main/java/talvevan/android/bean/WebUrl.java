package talvevan.android.bean;

import java.io.Serializable;

/**
 * 首页分页中的一个链接（标题、描述、图片、地址、价格）
 */
public class WebUrl implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String desc;
	private String picUrl;
	private String webUrl;
	private String price;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
