package talvevan.android.bean;

import java.io.Serializable;

/**
 * 网页分享内容
 */
public class ShareBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private String title;

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}
}
