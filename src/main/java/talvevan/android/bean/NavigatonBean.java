package talvevan.android.bean;

import java.io.Serializable;
import java.util.ArrayList;

import talvevan.android.lbs.MLocation;

/**
 * 进行中的导航（navigatonBean 文件）：开始时间、终点与沿途记录的位置。
 * 导航结束时保存 null。
 */
public class NavigatonBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private long time;
	private MLocation end;
	private ArrayList<MLocation> location = new ArrayList<MLocation>();

	public void setTime(long time) {
		this.time = time;
	}

	public MLocation getEnd() {
		return end;
	}

	public void setEnd(MLocation end) {
		this.end = end;
	}

	public ArrayList<MLocation> getLocation() {
		return location;
	}

	/** 有终点即表示导航尚未结束 */
	public boolean isNavigaton() {
		return end != null;
	}
}
