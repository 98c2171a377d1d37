package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;

/** A finger on the map stand-in: the SDK hands the app's marker-click listener the marker a finger lands on. */
public final class MapTaps {

    /** The markers the app has added to the map. */
    public static List<Marker> markers(MapView view) {
        List<Overlay> overlays = ReflectionHelpers.getField(view.getMap(), "mOverlays");
        List<Marker> markers = new ArrayList<>();
        for (Overlay o : new ArrayList<>(overlays)) {
            if (o instanceof Marker) markers.add((Marker) o);
        }
        return markers;
    }

    /** The marker the app added to the map under this title, or null. */
    public static Marker marker(MapView view, String title) {
        for (Marker m : markers(view)) {
            if (title.equals(m.getTitle())) return m;
        }
        return null;
    }

    /** Taps a marker; false when it is not on a map or no listener takes it. */
    public static boolean tap(Marker marker) {
        if (marker == null || marker.mMap == null) return false;
        BaiduMap.OnMarkerClickListener l = ReflectionHelpers.getField(marker.mMap, "mMarkerClickListener");
        return l != null && l.onMarkerClick(marker);
    }
}
