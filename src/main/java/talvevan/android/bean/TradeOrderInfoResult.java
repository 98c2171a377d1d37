package talvevan.android.bean;

import java.util.List;

/**
 * 交易订单列表：服务器回复 {"result":[...]}
 */
public class TradeOrderInfoResult {

	private List<TradeOrderBean> result;

	public List<TradeOrderBean> getResult() {
		return result;
	}
}
