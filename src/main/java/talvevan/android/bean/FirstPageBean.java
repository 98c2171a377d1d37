package talvevan.android.bean;

import java.util.ArrayList;

/**
 * 首页数据：广告与分页
 */
public class FirstPageBean {

	private ArrayList<AdInfo> adInfos;
	private ArrayList<PageInfo> pageInfos;

	public ArrayList<AdInfo> getAdInfos() {
		return adInfos;
	}

	public void setAdInfos(ArrayList<AdInfo> adInfos) {
		this.adInfos = adInfos;
	}

	public ArrayList<PageInfo> getPageInfos() {
		return pageInfos;
	}

	public void setPageInfos(ArrayList<PageInfo> pageInfos) {
		this.pageInfos = pageInfos;
	}
}
