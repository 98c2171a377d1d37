/*
 * Orders FriendNodeInfo entries by group name, ignoring case. Both arguments must be
 * FriendNodeInfo objects with non-null group names; otherwise the cast or the compareToIgnoreCase
 * call throws.
 */
package talvevan.android.common;

import java.util.Comparator;

import talvevan.android.FriendNodeInfo;

/**
 * @desc 自定义好友列表比较器-通讯录排序实现
 */
public class PinyinIndexComparator implements Comparator<Object> {
    
	@Override
	public int compare(Object obj1, Object obj2) {
        FriendNodeInfo user1 = (FriendNodeInfo)obj1;
        FriendNodeInfo user2 = (FriendNodeInfo)obj2;

        //按GroupName忽略大小写比较
        String catalog1 = user1.getGroupName();//获得GroupName
        String catalog2 = user2.getGroupName();
        return catalog1.compareToIgnoreCase(catalog2);//(大于0 | 等于0 | 小于0))
	}
}
