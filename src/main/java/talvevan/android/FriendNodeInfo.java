package talvevan.android;

import java.io.Serializable;

/**
 * @brief 好友节点信息（好友列表、临时会话、雷达附近用户）
 * 字段与 ChatHistoryDB / FriendNodeDB 的列一一对应；online_type 为 -1、unread 为 -1 时是数据库更新的标记
 */
public class FriendNodeInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String login_name;
	private int online_type;
	private String signName;
	private String online_status;
	private int number;
	private int sex;
	private int age;
	private String area;
	private String introduction;
	private int acceptType;
	private String groupName;
	private int accountValue;
	private String icon;
	private String recentChat;
	private String lastTime;
	private int unread;
	private double lat;
	private double lon;
	private long time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public int getOnline_type() {
		return online_type;
	}

	public void setOnline_type(int online_type) {
		this.online_type = online_type;
	}

	public String getSignName() {
		return signName;
	}

	public void setSignName(String signName) {
		this.signName = signName;
	}

	public String getOnline_status() {
		return online_status;
	}

	public void setOnline_status(String online_status) {
		this.online_status = online_status;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public int getAcceptType() {
		return acceptType;
	}

	public void setAcceptType(int acceptType) {
		this.acceptType = acceptType;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getAccountValue() {
		return accountValue;
	}

	public void setAccountValue(int accountValue) {
		this.accountValue = accountValue;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getRecentChat() {
		return recentChat;
	}

	public void setRecentChat(String recentChat) {
		this.recentChat = recentChat;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
