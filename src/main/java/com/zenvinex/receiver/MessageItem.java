package com.zenvinex.receiver;

/**
 * 一条短信（content://sms 的一行）
 */
public class MessageItem {

	private int id;
	private int type;
	private String phone;
	private String body;
	private long time;
	private int protocol;
	private int read;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public void setRead(int read) {
		this.read = read;
	}
}
