// Stand-in for the Baidu Navi SDK's (old API) BNMapController: the navigation map's life cycle; nothing to do.
package com.baidu.navisdk.comapi.mapcontrol;

public class BNMapController {
    private static final BNMapController INSTANCE = new BNMapController();

    public static BNMapController getInstance() {
        return INSTANCE;
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
