package talvevan.android.bean;

import java.io.Serializable;

/**
 * 商家信息，字段名即服务器 JSON 的键；也以 JSON+Base64 作为名片在聊天中传送
 */
public class BizNearbyBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String username;
	private String businessname;
	private String pic_url;
	private String avatar;
	private String servicephone;
	private String serviceaddr;
	private String servicekeywords;
	private String serviceintro;
	private String serviceURL;
	private String serviceLat;
	private String serviceLon;
	private int averScore;
	private String serviceCommentTotalscore;
	private String serviceCommentNumber;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getBusinessname() {
		return businessname;
	}

	public void setBusinessname(String businessname) {
		this.businessname = businessname;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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

	public void setServiceintro(String serviceintro) {
		this.serviceintro = serviceintro;
	}

	public String getServiceURL() {
		return serviceURL;
	}

	public String getServiceLat() {
		return serviceLat;
	}

	public void setServiceLat(String serviceLat) {
		this.serviceLat = serviceLat;
	}

	public String getServiceLon() {
		return serviceLon;
	}

	public void setServiceLon(String serviceLon) {
		this.serviceLon = serviceLon;
	}

	public int getAverScore() {
		return averScore;
	}

	public void setAverScore(int averScore) {
		this.averScore = averScore;
	}

	public String getServiceCommentTotalscore() {
		return serviceCommentTotalscore;
	}

	public void setServiceCommentTotalscore(String serviceCommentTotalscore) {
		this.serviceCommentTotalscore = serviceCommentTotalscore;
	}

	public String getServiceCommentNumber() {
		return serviceCommentNumber;
	}

	public void setServiceCommentNumber(String serviceCommentNumber) {
		this.serviceCommentNumber = serviceCommentNumber;
	}
}
