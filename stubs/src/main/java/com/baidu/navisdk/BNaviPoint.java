// Stand-in for the Baidu Navi SDK's (old API) BNaviPoint: a route point (longitude, latitude, name).
package com.baidu.navisdk;

import java.io.Serializable;

public class BNaviPoint implements Serializable {
    public enum CoordinateType {
        BD09_MC
    }

    public BNaviPoint(double longitude, double latitude, String name, CoordinateType coordinateType) {
    }
}
