// Stand-in for the Baidu Map SDK's MapStatusUpdate: a change of centre and/or zoom (zoom kept within 3..21 as in
// the SDK).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    private final LatLng mTarget;
    private final float mZoom;

    MapStatusUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    MapStatus applyTo(MapStatus status) {
        LatLng target = mTarget != null ? mTarget : status.target;
        float zoom = Float.isNaN(mZoom) ? status.zoom : Math.max(3f, Math.min(21f, mZoom));
        return new MapStatus(target, zoom);
    }
}
