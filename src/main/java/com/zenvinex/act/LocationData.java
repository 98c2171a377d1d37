package com.zenvinex.act;

/*
 * 导航坐标数据
 */
public class LocationData {
	/**
	 * Public fields with no checks; callers fill them directly.
	 */
	public double latitude;// 纬度
	public double longitude;// 经度
	public float accuracy; // 我的当前位置的精度
	public float direction; // 我的当前位置的角度

}
