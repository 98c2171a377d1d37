// Stand-in for the Baidu Map SDK's GeoCoder: a reverse geocode answers on the main looper with the nearest place of
// the stand-in place list (its address and city; the location is the one asked), or RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private OnGetGeoCoderResultListener mListener;
    private boolean mDestroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (mDestroyed || option == null || option.mLocation == null) {
            return false;
        }
        final LatLng location = option.mLocation;
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        PoiInfo place = PlaceTable.nearest(location);
        if (place == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.mAddress = place.address;
            result.mLocation = location;
            result.mAddressDetail = new ReverseGeoCodeResult.AddressComponent();
            result.mAddressDetail.city = place.city;
        }
        PlaceTable.post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener l = mListener;
                if (!mDestroyed && l != null) {
                    l.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }
}
