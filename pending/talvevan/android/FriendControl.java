package talvevan.android;

import android.widget.Toast;

import talvevan.android.act.MainApplication;

import ydx.android.R;

/**
 * 好友控制：加好友请求(好友列表页面已由 FriendContactUI / FriendListUI 取代)
 */
public class FriendControl {

	/**
	 * 向账号 num 发加好友请求(操作"1")，group 为放入的分组，reason 为附言
	 */
	public static int queryFriendByNum(String num, String group, String reason) {
		MainApplication app = MainApplication.getInstance();
		XWDataCenter xwDC = XWDataCenter.xwDC;
		if (xwDC == null || num == null || num.length() == 0)
			return -1;
		if (num.equals(xwDC.loginName)) {
			Toast.makeText(app, app.getResources().getString(R.string.alert_self_conn_error), Toast.LENGTH_SHORT).show();
			return -1;
		}
		if (xwDC.iServerConnectStatus != 1) {
			Toast.makeText(app, "正在连接，请稍后再试!", Toast.LENGTH_SHORT).show();
			return -1;
		}
		int ret = -1;
		try {
			ret = xwDC.manageFN("1".getBytes("GBK"), 0, (num + "\0").getBytes("GBK"),
					((group == null ? "" : group) + "\0").getBytes("GBK"),
					((reason == null ? "" : reason) + "\0").getBytes("GBK"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Toast.makeText(app, ret == 0 ? "好友请求已发送，等待对方同意" : "好友请求发送失败", Toast.LENGTH_SHORT).show();
		return ret;
	}

}
