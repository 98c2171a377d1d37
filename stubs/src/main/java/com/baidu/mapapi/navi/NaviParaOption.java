// Stand-in for the Baidu Map SDK's NaviParaOption: start and end handed to the Baidu Maps app.
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviParaOption {
    String mEndName;
    LatLng mEndPoint;

    public NaviParaOption startName(String name) {
        return this;
    }

    public NaviParaOption startPoint(LatLng point) {
        return this;
    }

    public NaviParaOption endName(String name) {
        mEndName = name;
        return this;
    }

    public NaviParaOption endPoint(LatLng point) {
        mEndPoint = point;
        return this;
    }
}
