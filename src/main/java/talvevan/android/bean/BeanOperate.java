package talvevan.android.bean;

import java.util.List;

import com.google.gson.Gson;

/**
 * 服务器回复到 bean 的转换
 */
public class BeanOperate {

	private static class HeadResult {
		List<HeadBean> result;
	}

	/**
	 * 头像回复 {"result":[{"friend_name":..,"image_name":..,"message":..}]}，
	 * 各值仍是 GBK 的 URL 编码，由调用者解码。回复无法解析时返回 null。
	 */
	public static List<HeadBean> getHeadBeanList(String json) {
		try {
			HeadResult res = new Gson().fromJson(json.trim(), HeadResult.class);
			return res == null ? null : res.result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
