package talvevan.android.bean;

import java.util.ArrayList;

/**
 * 商家列表：服务器回复 {"result":[...]}
 */
public class BizNearbyResult {

	private ArrayList<BizNearbyBean> result;

	public ArrayList<BizNearbyBean> getResult() {
		return result;
	}

	public void setResult(ArrayList<BizNearbyBean> result) {
		this.result = result;
	}
}
