package talvevan.android.bean;

import java.util.List;

/**
 * 里程列表：服务器回复 {"result":[...]}
 */
public class DistanceInfoResult {

	private List<DistanceBean> result;

	public List<DistanceBean> getResult() {
		return result;
	}
}
