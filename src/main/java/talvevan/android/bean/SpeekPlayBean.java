package talvevan.android.bean;

/**
 * 语音助手对话的一条：命令、内容、内容类型（1 为命令列表）、来源（0 为助手说的）、序号
 */
public class SpeekPlayBean {

	private int cmd;
	private String content;
	private int contentType;
	private int comeType;
	private long no;

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getComeType() {
		return comeType;
	}

	public long getNo() {
		return no;
	}

	public void setNo(long no) {
		this.no = no;
	}
}
