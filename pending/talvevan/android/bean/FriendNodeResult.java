package talvevan.android.bean;

import java.util.List;

import talvevan.android.FriendNodeInfo;

/**
 * 车友会成员列表：服务器回复 {"result":[...]}
 */
public class FriendNodeResult {

	private List<FriendNodeInfo> result;

	public List<FriendNodeInfo> getResult() {
		return result;
	}
}
