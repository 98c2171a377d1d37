package talvevan.android;

/**
 * @brief 文字转换：doTrans 把程序内的文字转为界面显示的文字，doTransInput 把界面输入的文字转为发给服务器的文字。
 * 界面与服务器都使用简体中文，两个方向都按原文返回（null 保持 null）。
 */
public class XWCodeTrans {
	public static String doTrans(String s) {
		return s;
	}

	public static String doTransInput(String s) {
		return s;
	}
}
