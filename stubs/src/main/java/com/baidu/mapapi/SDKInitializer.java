// Stand-in for the Baidu Map SDK's SDKInitializer (com.baidu.mapapi): keeps the application context; there is no
// native map engine to load.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }
}
