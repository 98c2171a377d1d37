package cn.ralsavik.keyboard.media;

/**
 * 键盘多媒体面板上的一个按钮（图片、位置……），点击时以 id 回调 listener
 */
public class MediaBean {

	public interface MediaListener {
		void onMediaClick(int id);
	}

	public int id;
	public int iconRes;
	public String label;
	public MediaListener listener;

	public MediaBean(int id, int iconRes, String label, MediaListener listener) {
		this.id = id;
		this.iconRes = iconRes;
		this.label = label;
		this.listener = listener;
	}
}
