package talvevan.android.bean;

import java.util.List;

/**
 * 分享积分：服务器回复 {"result":[...]}
 */
public class ShareScoreResult {

	private List<ShareScoreBean> result;

	public List<ShareScoreBean> getResult() {
		return result;
	}
}
