/*
 * Start and end coordinates and names of one navigation trip.
 */
package com.baidu.navi.sdk;

import com.baidu.mapapi.model.LatLng;

public class NaviPara {
	public LatLng startPoint;
	public LatLng endPoint;
	public String startName;
	public String endName;
}
