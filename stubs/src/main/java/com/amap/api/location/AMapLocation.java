// Stand-in for the AMap location SDK's AMapLocation: a platform fix, with city, district, road and address taken
// from the nearest place of the Baidu search stand-in's place list (empty when none is near).
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;

public class AMapLocation extends Location {
    private final AMapLocException mException = new AMapLocException(0, "success");
    private String mCity = "";
    private String mDistrict = "";
    private String mRoad = "";
    private String mAddress = "";

    public AMapLocation(Location location) {
        super(location);
        PoiInfo place = PlaceTable.nearest(new LatLng(location.getLatitude(), location.getLongitude()));
        if (place != null) {
            mCity = place.city;
            mAddress = place.address;
            String rest = mAddress.startsWith(mCity) ? mAddress.substring(mCity.length()) : mAddress;
            int end = rest.indexOf('区');
            if (end >= 0) {
                mDistrict = rest.substring(0, end + 1);
                rest = rest.substring(end + 1);
            }
            mRoad = rest;
        }
    }

    public AMapLocException getAMapException() {
        return mException;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public String getRoad() {
        return mRoad;
    }

    public String getAddress() {
        return mAddress;
    }
}
