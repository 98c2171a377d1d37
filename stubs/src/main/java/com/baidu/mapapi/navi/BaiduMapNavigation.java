// Stand-in for the Baidu Map SDK's BaiduMapNavigation: hands a navigation to the Baidu Maps app
// (package com.baidu.BaiduMap) when it is installed; answers false when it is not (no web navigation).
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class BaiduMapNavigation {
    private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";

    public static void setSupportWebNavi(boolean support) {
    }

    public static boolean openBaiduMapNavi(NaviParaOption para, Context context) {
        if (para == null || para.mEndPoint == null || context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(BAIDU_MAP_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/navi?location="
                + para.mEndPoint.latitude + "," + para.mEndPoint.longitude
                + (para.mEndName != null ? "&query=" + Uri.encode(para.mEndName) : "")));
        intent.setPackage(BAIDU_MAP_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
