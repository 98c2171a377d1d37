// Stand-in for the Baidu Navi SDK's (adapter API) BNRouteGuideManager: keeps the guidance's end node; no guidance.
package com.baidu.navisdk.adapter;

public class BNRouteGuideManager {
    private static final BNRouteGuideManager INSTANCE = new BNRouteGuideManager();
    private BNRoutePlanNode mEndNode;

    private BNRouteGuideManager() {
    }

    public static BNRouteGuideManager getInstance() {
        return INSTANCE;
    }

    public boolean resetEndNodeInNavi(BNRoutePlanNode endNode) {
        mEndNode = endNode;
        return true;
    }

    public void onBackPressed(boolean isNeedConfirm) {
        mEndNode = null;
    }
}
