// Stand-in for the Baidu Map SDK's NaviPara: start and end of a navigation.
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviPara {
    public LatLng startPoint;
    public String startName;
    public LatLng endPoint;
    public String endName;
}
