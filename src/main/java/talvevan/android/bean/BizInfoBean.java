package talvevan.android.bean;

/**
 * 本人的商家资料，字段名即服务器 JSON 的键
 */
public class BizInfoBean {

	private String businessname;
	private String servicephone;
	private String serviceaddr;
	private String servicekeywords;
	private String serviceintro;
	private String serviceURL;
	private String serviceLat;
	private String serviceLon;
	private String recommendscore;
	private String contactidpicUrl;
	private String zhizhaopicUrl;

	public String getBusinessname() {
		return businessname;
	}

	public String getServicephone() {
		return servicephone;
	}

	public String getServiceaddr() {
		return serviceaddr;
	}

	public String getServicekeywords() {
		return servicekeywords;
	}

	public String getServiceintro() {
		return serviceintro;
	}

	public String getServiceURL() {
		return serviceURL;
	}

	public String getServiceLat() {
		return serviceLat;
	}

	public String getServiceLon() {
		return serviceLon;
	}

	public String getRecommendscore() {
		return recommendscore;
	}

	public String getContactidpicUrl() {
		return contactidpicUrl;
	}

	public String getZhizhaopicUrl() {
		return zhizhaopicUrl;
	}
}
