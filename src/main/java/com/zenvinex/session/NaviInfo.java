package com.zenvinex.session;

import java.io.Serializable;

/**
 * 一次导航：起点、终点与时间（导航历史、收藏、上次导航）
 */
public class NaviInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private double startLat;
	private double startLng;
	private String startAddress;
	private double endLat;
	private double endLng;
	private String endAddress;
	private long time;

	public void setStartLat(double startLat) {
		this.startLat = startLat;
	}

	public void setStartLng(double startLng) {
		this.startLng = startLng;
	}

	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	public double getEndLat() {
		return endLat;
	}

	public void setEndLat(double endLat) {
		this.endLat = endLat;
	}

	public double getEndLng() {
		return endLng;
	}

	public void setEndLng(double endLng) {
		this.endLng = endLng;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
