// Stand-in for the AMap location SDK's LocationManagerProxy: fixes come from the platform LocationManager ("lbs" is
// the network provider, plus GPS when enabled) and reach the AMapLocationListener as AMapLocations on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
    private static LocationManagerProxy sInstance;

    private final LocationManager mLocationManager;
    private final Map<AMapLocationListener, LocationListener> mListeners =
            new HashMap<AMapLocationListener, LocationListener>();
    private boolean mGpsEnable = true;

    private LocationManagerProxy(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationManagerProxy(context);
        }
        return sInstance;
    }

    public void setGpsEnable(boolean enable) {
        mGpsEnable = enable;
    }

    public void requestLocationData(String provider, long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        removeUpdates(listener);
        LocationListener platformListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                listener.onStatusChanged(p, status, extras);
            }

            @Override
            public void onProviderEnabled(String p) {
                listener.onProviderEnabled(p);
            }

            @Override
            public void onProviderDisabled(String p) {
                listener.onProviderDisabled(p);
            }
        };
        mListeners.put(listener, platformListener);
        boolean lbs = "lbs".equals(provider);
        request(lbs ? LocationManager.NETWORK_PROVIDER : provider, minTime, minDistance, platformListener);
        if (lbs && mGpsEnable) {
            request(LocationManager.GPS_PROVIDER, minTime, minDistance, platformListener);
        }
    }

    private void request(String provider, long minTime, float minDistance, LocationListener platformListener) {
        try {
            mLocationManager.requestLocationUpdates(provider, minTime, minDistance, platformListener,
                    Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener platformListener = mListeners.remove(listener);
        if (platformListener != null) {
            mLocationManager.removeUpdates(platformListener);
        }
    }

    public void destroy() {
        for (LocationListener platformListener : mListeners.values()) {
            mLocationManager.removeUpdates(platformListener);
        }
        mListeners.clear();
        synchronized (LocationManagerProxy.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
