// Stand-in for the Baidu Navi SDK's (adapter API) BNRoutePlanNode: a route point (longitude, latitude, name).
package com.baidu.navisdk.adapter;

import java.io.Serializable;

public class BNRoutePlanNode implements Serializable {
    public enum CoordinateType {
        BD09LL
    }

    public BNRoutePlanNode(double longitude, double latitude, String name, String description,
                           CoordinateType coordinateType) {
    }
}
