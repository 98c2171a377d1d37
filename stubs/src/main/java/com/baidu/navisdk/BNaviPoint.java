// Stand-in for the Baidu Navi SDK's (old API) BNaviPoint: a route point (longitude, latitude, name).
package com.baidu.navisdk;

import java.io.Serializable;

public class BNaviPoint implements Serializable {
    public enum CoordinateType {
        GCJ02, WGS84, BD09_MC, BD09LL
    }

    private final double mLongitude;
    private final double mLatitude;
    private final String mName;
    private final CoordinateType mCoordinateType;

    public BNaviPoint(double longitude, double latitude, String name, CoordinateType coordinateType) {
        mLongitude = longitude;
        mLatitude = latitude;
        mName = name;
        mCoordinateType = coordinateType;
    }
}
