package talvevan.android.bean;

/**
 * 商城门店（get_stores 的 UTF-8 JSON），xpoint 为经度，ypoint 为纬度
 */
public class BizStoreBean {

	private String id;
	private String name;
	private String xpoint;
	private String ypoint;
	private String banner;
	private String preview;
	private String account;
	private String brief;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getXpoint() {
		return xpoint;
	}

	public String getYpoint() {
		return ypoint;
	}

	public String getBanner() {
		return banner;
	}

	public String getPreview() {
		return preview;
	}

	public String getAccount() {
		return account;
	}

	public String getBrief() {
		return brief;
	}
}
