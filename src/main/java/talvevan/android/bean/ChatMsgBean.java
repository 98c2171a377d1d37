package talvevan.android.bean;

/**
 * 一对一聊天的一条消息。
 * msgType：0 文本，1 表情，2 文件，3 语音，4 图片，5 位置，6 名片（见 ConstantValue）；
 * sendFlag：1 发送中，-1 失败，10 及以上为完成。
 */
public class ChatMsgBean {

	private long no;
	private String friendAccount;
	private String name;
	private String date;
	private String message;
	private int img;
	private boolean comMeg;
	private int sendFlag;
	private int msgType;
	private String filePath;
	private int progress;

	public ChatMsgBean() {
	}

	public ChatMsgBean(long no, String friendAccount, String name, String date, String message, int img,
			boolean comMeg, int sendFlag, int msgType, String filePath) {
		this.no = no;
		this.friendAccount = friendAccount;
		this.name = name;
		this.date = date;
		this.message = message;
		this.img = img;
		this.comMeg = comMeg;
		this.sendFlag = sendFlag;
		this.msgType = msgType;
		this.filePath = filePath;
	}

	public long getNo() {
		return no;
	}

	public void setNo(long no) {
		this.no = no;
	}

	public String getFriendAccount() {
		return friendAccount;
	}

	public void setFriendAccount(String friendAccount) {
		this.friendAccount = friendAccount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getImg() {
		return img;
	}

	public void setImg(int img) {
		this.img = img;
	}

	public boolean isComMeg() {
		return comMeg;
	}

	public void setComMeg(boolean comMeg) {
		this.comMeg = comMeg;
	}

	public int getSendFlag() {
		return sendFlag;
	}

	public void setSendFlag(int sendFlag) {
		this.sendFlag = sendFlag;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
