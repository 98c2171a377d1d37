package talvevan.android.bean;

import java.util.List;

/**
 * 商家资料：服务器回复 {"result":[...]}
 */
public class BizInfoResult {

	private List<BizInfoBean> result;

	public List<BizInfoBean> getResult() {
		return result;
	}
}
