// Stand-in for the Baidu Navi SDK's (adapter API) BNRouteGuideManager: no guidance.
package com.baidu.navisdk.adapter;

public class BNRouteGuideManager {
    private static final BNRouteGuideManager INSTANCE = new BNRouteGuideManager();

    private BNRouteGuideManager() {
    }

    public static BNRouteGuideManager getInstance() {
        return INSTANCE;
    }

    public boolean resetEndNodeInNavi(BNRoutePlanNode endNode) {
        return true;
    }

    public void onBackPressed(boolean isNeedConfirm) {
    }
}
