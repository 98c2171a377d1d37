package talvevan.android.bean;

import java.util.List;

/**
 * 商家评论列表：服务器回复 {"result":[...]}
 */
public class BizCommentResult {

	private List<BizCommentBean> result;

	public List<BizCommentBean> getResult() {
		return result;
	}
}
