// Stand-in for the Baidu Map SDK's Overlay: something added to a BaiduMap, with its extra-info Bundle; remove() takes
// it off the map.
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {
    BaiduMap mMap;
    Bundle mExtraInfo;
    int mZIndex;
    boolean mVisible = true;

    Overlay() {
    }

    public void remove() {
        if (mMap != null) {
            mMap.removeOverlay(this);
            mMap = null;
        }
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }
}
