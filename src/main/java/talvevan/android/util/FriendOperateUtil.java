/*
 * Resolves a user's head-image path and maps raw status byte sequences to localized strings, both
 * as static helpers with no state of their own. getHeadPath reads the shared headBeanMap cache
 * first, then falls back to the friend database for the current account, then to temporary node
 * info. onlineStatusGBKChange does no decoding: it compares the input against fixed byte sequences
 * and, on a match, returns a string resource from the application instance.
 */
package talvevan.android.util;

import talvevan.android.FriendNodeInfo;
import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.HeadTimeBean;
import talvevan.android.sqlite.DBManager;

import ydx.android.R;

/**
 * 所操作用户信息工具类
 * */
public class FriendOperateUtil {
	/**
	 * 获取指定用户的头像path
	 * */
	public static String getHeadPath(String loginName) {
		// Null or empty names return null before any cache or database lookup, so callers must
		// handle a null path.
		if (loginName == null || loginName.length() < 1) {
			return null;
		}
		String p = null;
		@SuppressWarnings("deprecation")
		HeadTimeBean headBean = XWDataCenter.headBeanMap.get(loginName);
		// A cached bean counts only when its picture path is non-empty; a cached bean with an
		// empty path still falls through to the database lookups.
		if (headBean != null && headBean.getPicPath() != null
				&& headBean.getPicPath().length() > 0) {
			p = headBean.getPicPath();
		} else {
			// 缓存中没有时，先查好友库，再查临时节点
			FriendNodeInfo fn = DBManager.getFriendDB().getAFriend(
					PersistenceDataUtil.getCurAccount(), loginName);
			if (fn == null) {
				// Temporary node info is consulted only when the friend database returns null for
				// this account and name.
				fn = DBManager.getATempNodeInfo(loginName);
			}
			if (fn != null) {
				// If both lookups return null, p stays null; the icon value is returned as it is,
				// even when empty.
				p = fn.getIcon();
			}
		}
		return p;
	}

	/**
	 * 将GBK编码的在线状态字节转为本地化文本，无匹配时返回null
	 * */
	public static String onlineStatusGBKChange(byte[] bs) {
		String res = null;
		// Only lengths 4, 8 and 10 are checked. Any other length, or a sequence matching none of
		// the patterns, leaves res null, and a null array throws NullPointerException here.
		if (bs.length == 4) {
			if (bs[0] == (byte) 0xCD && bs[1] == (byte) 0xD1
					&& bs[2] == (byte) 0xBB && bs[3] == (byte) 0xFA) {
				// Each match reads its resource through MainApplication.getInstance(), so the
				// application instance must exist before this method is called.
				res = MainApplication.getInstance().getResources()
						.getString(R.string.status_outline);
			} else if (bs[0] == (byte) 0xC1 && bs[1] == (byte) 0xAA
					&& bs[2] == (byte) 0xBB && bs[3] == (byte) 0xFA) {
				res = MainApplication.getInstance().getResources()
						.getString(R.string.status_online);
			} else if (bs[0] == (byte) 0xC3 && bs[1] == (byte) 0xA6
					&& bs[2] == (byte) 0xC2 && bs[3] == (byte) 0xB5) {
				res = MainApplication.getInstance().getResources()
						.getString(R.string.status_busy);
			} else if (bs[0] == (byte) 0xC0 && bs[1] == (byte) 0xEB
					&& bs[2] == (byte) 0xBF && bs[3] == (byte) 0xAA) {
				res = MainApplication.getInstance().getResources()
						.getString(R.string.status_leave);
			} else if (bs[0] == (byte) 0xB6 && bs[1] == (byte) 0xCF
					&& bs[2] == (byte) 0xBF && bs[3] == (byte) 0xAA) {
				res = MainApplication.getInstance().getResources()
						.getString(R.string.status_cutout);
			}
		} else if (bs.length == 8) {
			if (bs[0] == (byte) 0xB2 && bs[1] == (byte) 0xCE
					&& bs[2] == (byte) 0xBC && bs[3] == (byte) 0xD3
					&& bs[4] == (byte) 0xBB && bs[5] == (byte) 0xE1
					&& bs[6] == (byte) 0xD2 && bs[7] == (byte) 0xE9) {
				res = MainApplication.getInstance().getResources()
						.getString(R.string.status_meet);
			} else if (bs[0] == (byte) 0xCD && bs[1] == (byte) 0xE2
					&& bs[2] == (byte) 0xB3 && bs[3] == (byte) 0xF6
					&& bs[4] == (byte) 0xBE && bs[5] == (byte) 0xCD
					&& bs[6] == (byte) 0xB2 && bs[7] == (byte) 0xCD) {
				res = MainApplication.getInstance().getResources()
						.getString(R.string.status_toeat);
			} else if (bs[0] == (byte) 0xBD && bs[1] == (byte) 0xD3
					&& bs[2] == (byte) 0xCC && bs[3] == (byte) 0xFD
					&& bs[4] == (byte) 0xB5 && bs[5] == (byte) 0xE7
					&& bs[6] == (byte) 0xBB && bs[7] == (byte) 0xB0) {
				res = MainApplication.getInstance().getResources()
						.getString(R.string.status_forcall);
			} else if (bs[0] == (byte) 0xC2 && bs[1] == (byte) 0xED
					&& bs[2] == (byte) 0xC9 && bs[3] == (byte) 0xCF
					&& bs[4] == (byte) 0xBB && bs[5] == (byte) 0xD8
					&& bs[6] == (byte) 0xC0 && bs[7] == (byte) 0xB4) {
				res = MainApplication.getInstance().getResources()
						.getString(R.string.status_become);
			} else if (bs[0] == (byte) 0xCE && bs[1] == (byte) 0xD2
					&& bs[2] == (byte) 0xB5 && bs[3] == (byte) 0xC4
					&& bs[4] == (byte) 0xBA && bs[5] == (byte) 0xC3
					&& bs[6] == (byte) 0xD3 && bs[7] == (byte) 0xD1) {
				res = MainApplication.getInstance().getResources()
						.getString(R.string.my_good_friend);
			}
		} else if (bs.length == 10) {
			// The 10-byte case has a single pattern, so any other 10-byte input returns null.
			if (bs[0] == (byte) 0xCF && bs[1] == (byte) 0xD4
					&& bs[2] == (byte) 0xCA && bs[3] == (byte) 0xBE
					&& bs[4] == (byte) 0xCE && bs[5] == (byte) 0xAA
					&& bs[6] == (byte) 0xCD && bs[7] == (byte) 0xD1
					&& bs[8] == (byte) 0xBB && bs[9] == (byte) 0xFA) {
				res = MainApplication.getInstance().getResources()
						.getString(R.string.status_display_outline);
			}
		}
		return res;
	}
}
