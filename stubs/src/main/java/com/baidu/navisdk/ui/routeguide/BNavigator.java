// Stand-in for the Baidu Navi SDK's (old API) BNavigator: the guidance screen's controller. init gives a plain view
// holding the map view; startNav tells the listener that navigation started. No guidance.
package com.baidu.navisdk.ui.routeguide;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.nplatform.comapi.map.MapGLSurfaceView;

public class BNavigator {
    private static BNavigator sInstance;
    private IBNavigatorListener mListener;
    private boolean mNavigating;

    private BNavigator() {
    }

    public static synchronized BNavigator getInstance() {
        if (sInstance == null) {
            sInstance = new BNavigator();
        }
        return sInstance;
    }

    public static synchronized void destory() {
        sInstance = null;
    }

    public View init(Activity activity, Bundle configParams, MapGLSurfaceView mapView) {
        FrameLayout root = new FrameLayout(activity);
        if (mapView != null) {
            root.addView(mapView);
        }
        return root;
    }

    public void setListener(IBNavigatorListener listener) {
        mListener = listener;
    }

    public void startNav() {
        mNavigating = true;
        if (mListener != null) {
            mListener.notifyStartNav();
        }
    }

    public void quitNav() {
        mNavigating = false;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
