package talvevan.android.bean;

/**
 * 消息服务器送来的一条文本消息
 */
public class XWTextMessage {

	public int type;
	public int senderID;
	public byte[] content;
	public byte[] btime;
}
