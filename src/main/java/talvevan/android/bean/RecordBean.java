package talvevan.android.bean;

import java.io.Serializable;

/**
 * 通话记录（record.dat）
 */
public class RecordBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String xwNumber;
	private String contactPhone;
	private String contactHomePhone;
	private String contactName;
	private long dialStartTime;
	private long startTime;
	private long endTime;
	private boolean dial;

	public String getXwNumber() {
		return xwNumber;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public String getContactHomePhone() {
		return contactHomePhone;
	}

	public String getContactName() {
		return contactName;
	}

	public long getDialStartTime() {
		return dialStartTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public boolean isDial() {
		return dial;
	}
}
