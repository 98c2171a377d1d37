package talvevan.android.bean;

/**
 * 收发中的文件（语音、图片、文件）的状态：连接号、进度、本地路径、类型、跟踪号
 */
public class FileBean {

	private int cid;
	private int status;
	private int progress;
	private String sdcardPath;
	private String type;
	private byte[] btTraceIndex;
	public boolean bStatusRepoted;

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getSdcardPath() {
		return sdcardPath;
	}

	public void setSdcardPath(String sdcardPath) {
		this.sdcardPath = sdcardPath;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public byte[] getBtTraceIndex() {
		return btTraceIndex;
	}

	public void setBtTraceIndex(byte[] btTraceIndex) {
		this.btTraceIndex = btTraceIndex;
	}
}
