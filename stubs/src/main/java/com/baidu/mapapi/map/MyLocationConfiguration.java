// Stand-in for the Baidu Map SDK's MyLocationConfiguration: how "my location" is shown (mode, heading, custom icon).
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL, COMPASS
    }

    public final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.customMarker = customMarker;
    }
}
