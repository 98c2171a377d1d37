package talvevan.android.bean;

import java.util.List;

/**
 * 车友会列表：服务器回复 {"result":[...]}
 */
public class ChannelResult {

	private List<ChannelBean> result;

	public List<ChannelBean> getResult() {
		return result;
	}
}
