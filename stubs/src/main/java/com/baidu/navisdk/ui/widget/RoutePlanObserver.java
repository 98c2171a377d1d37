// Stand-in for the Baidu Navi SDK's (old API) RoutePlanObserver: watches route planning, offers the offline-data
// download; no route planning happens here.
package com.baidu.navisdk.ui.widget;

import android.app.Activity;

public class RoutePlanObserver {
    public interface IJumpToDownloadListener {
        void onJumpToDownloadOfflineData();
    }

    public RoutePlanObserver(Activity activity, IJumpToDownloadListener listener) {
    }
}
