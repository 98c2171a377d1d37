// Stand-in for the Baidu Navi SDK's (old API) BaiduNaviManager: launchNavigator always reaches onJumpToNavigator on the
// main looper with the start and end points in the Bundle; the engine counts as running once a navigation was
// launched in this process. No routing or guidance.
package com.baidu.navisdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.nplatform.comapi.map.MapGLSurfaceView;

public class BaiduNaviManager {

    public interface OnStartNavigationListener {
        void onJumpToNavigator(Bundle configParams);

        void onJumpToDownloader();
    }

    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
    private boolean mEngineRunning;

    private BaiduNaviManager() {
    }

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public MapGLSurfaceView createNMapView(Activity activity) {
        return new MapGLSurfaceView(activity);
    }

    public void destroyNMapView() {
    }

    public void dismissWaitProgressDialog() {
    }

    public boolean checkEngineStatus(Context context) {
        return mEngineRunning;
    }

    public void launchNavigator(Activity activity, final BNaviPoint start, final BNaviPoint end, int preference,
                                boolean isGPSNav, int strategy, final OnStartNavigationListener listener) {
        mEngineRunning = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    Bundle config = new Bundle();
                    config.putSerializable("start", start);
                    config.putSerializable("end", end);
                    listener.onJumpToNavigator(config);
                }
            }
        });
    }
}
