// Stand-in for the Baidu Navi SDK's (adapter API) BaiduNaviManager: init always succeeds and a route plan of two or
// more nodes always reaches onJumpToNavigator, both answered on the main looper. No routing or guidance.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNaviManager {

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
    private static boolean sInited;
    private BNOuterTTSPlayerCallback mTTSCallback;

    private BaiduNaviManager() {
    }

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public static boolean isNaviInited() {
        return sInited;
    }

    public void init(Activity activity, String sdcardPath, String appFolderName, final NaviInitListener listener,
                     BNOuterTTSPlayerCallback ttsCallback) {
        mTTSCallback = ttsCallback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.initStart();
                    listener.onAuthResult(0, "");
                }
                sInited = true;
                if (listener != null) {
                    listener.initSuccess();
                }
            }
        });
    }

    public boolean launchNavigator(Activity activity, final List<BNRoutePlanNode> nodes, int preference,
                                   boolean isGPSNav, final RoutePlanListener listener) {
        if (!sInited) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (nodes != null && nodes.size() >= 2) {
                    listener.onJumpToNavigator();
                } else {
                    listener.onRoutePlanFailed();
                }
            }
        });
        return true;
    }

    public void uninit() {
        sInited = false;
        mTTSCallback = null;
    }
}
