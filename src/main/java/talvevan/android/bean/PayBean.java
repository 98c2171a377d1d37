package talvevan.android.bean;

import java.io.Serializable;

/**
 * 付款信息：收款方、金额、说明、状态、交易号
 */
public class PayBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String target;
	private float fee;
	private String desc;
	private int status;
	private String tradeno;

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public float getFee() {
		return fee;
	}

	public void setFee(float fee) {
		this.fee = fee;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getStatus() {
		return status;
	}

	public void setTradeno(String tradeno) {
		this.tradeno = tradeno;
	}
}
