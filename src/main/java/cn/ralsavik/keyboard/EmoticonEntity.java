package cn.ralsavik.keyboard;

/**
 * 一个表情：点它时把 tag 插入输入框（TYPE_TEXT），或交给 onUserDefEmoticonClicked(tag, uri)（TYPE_USER_DEF）。
 * uri 为图标："drawable://名字" 指键盘自带的图片，其它为图片的地址；没有图标时显示 tag。
 */
public class EmoticonEntity {
	public static final int TYPE_TEXT = 0, TYPE_USER_DEF = 1;

	public int type;
	public String tag;
	public String uri;

	public EmoticonEntity(int type, String tag, String uri) {
		this.type = type;
		this.tag = tag;
		this.uri = uri;
	}
}
