package talvevan.android.bean;

/**
 * 交易订单，字段名即服务器 JSON 的键；trade_state 为 "2" 表示已收款
 */
public class TradeOrderBean {

	private String businessname;
	private String serviceintro;
	private String source;
	private String target;
	private String trade_state;
	private String total_fee;
	private String time_end;

	public String getBusinessname() {
		return businessname;
	}

	public String getServiceintro() {
		return serviceintro;
	}

	public String getSource() {
		return source;
	}

	public String getTarget() {
		return target;
	}

	public String getTrade_state() {
		return trade_state;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public String getTime_end() {
		return time_end;
	}
}
