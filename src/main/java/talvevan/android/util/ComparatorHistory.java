/*
 * Orders FriendNodeInfo items by lastTime, parsed as a long, newest first. Items with a null
 * lastTime sort after all others, and two nulls compare equal.
 */
package talvevan.android.util;

import java.util.Comparator;

import talvevan.android.FriendNodeInfo;

public class ComparatorHistory implements Comparator<Object> {
	@Override
	public int compare(Object o1, Object o2) {
		int iRet = 0;
		FriendNodeInfo p1 = (FriendNodeInfo) o1;
		FriendNodeInfo p2 = (FriendNodeInfo) o2;
		long iSub = 0;
		String str1 = p1.getLastTime();
		String str2 = p2.getLastTime();
		if (str1 == null || str2 == null) {
			if (str1 == null && str2 == null) {
				return 0;
			}
			return str1 == null ? 1 : -1;
		}
		// A non-numeric lastTime makes Long.parseLong throw NumberFormatException.
		long l1 = Long.parseLong(str1);
		long l2 = Long.parseLong(str2);
		// The sign of l2-l1 is reduced to 1, 0 or -1. Comparing 5 with 9 gives 1, so 9 sorts
		// first.
		iSub = l2 - l1;
		if (iSub > 0) {
			iRet = 1;
		} else if (iSub == 0) {
			iRet = 0;
		} else {
			iRet = -1;
		}
		return iRet;
	}

}
