package talvevan.android;

/**
 * @brief 系统消息：msgType 1 好友邀请，2 对方接受，3 对方拒绝；fni 为对方节点
 */
public class MessageParamA {
	private int msgType;
	private FriendNodeInfo fni;

	public MessageParamA(int msgType, FriendNodeInfo fni) {
		this.msgType = msgType;
		this.fni = fni;
	}

	public int getMsgType() {
		return msgType;
	}

	public FriendNodeInfo getFni() {
		return fni;
	}
}
