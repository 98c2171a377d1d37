/*
 * Keeps the most recent navigation route in the app's ACache under the key "lastnavi", and checks
 * whether a map app's service is running while this app is not in front. saveLastNavi and
 * getLastNavi share that key, so the route one writes is what the other reads back.
 */
package talvevan.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.baidu.navi.sdk.NaviPara;
import com.zenvinex.session.NaviInfo;

import java.util.Iterator;
import java.util.List;

import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.ui.BaseUI;

public class NaviUtil {
    /**
     * Copies the start and end coordinates and names from naviPara, plus the current time. A null
     * argument stores nothing, so the previous route stays in place.
     */
    public static void saveLastNavi(NaviPara naviPara){
        if(naviPara!=null){
            NaviInfo naviInfo=new NaviInfo();
            naviInfo.setStartLat(naviPara.startPoint.latitude);
            naviInfo.setStartLng(naviPara.startPoint.longitude);
            naviInfo.setEndLat(naviPara.endPoint.latitude);
            naviInfo.setEndLng(naviPara.endPoint.longitude);
            naviInfo.setStartAddress(naviPara.startName);
            naviInfo.setEndAddress(naviPara.endName);
            naviInfo.setTime(System.currentTimeMillis());
            ACache.get(MainApplication.getInstance()).put("lastnavi",naviInfo);

        }
    }
    /**
     * Returns whatever the cache holds for the key, cast to NaviInfo; the cast relies on
     * saveLastNavi being what writes that key.
     */
    public static NaviInfo getLastNavi(){
       NaviInfo naviInfo=(NaviInfo)ACache.get(MainApplication.getInstance()).getAsObject("lastnavi");

        return naviInfo;

    }
    /**
     * Returns null early when the shared context is a BaseUI flagged as in front. Otherwise it
     * scans up to 100 running services.
     */
    public static String getRunningServicesInfo(Context context) { //返回正在运行的地图导航进程名，当前界面在前台时返回 null
        if(XWDataCenter.xwContext!=null ){
            if(XWDataCenter.xwContext instanceof BaseUI ){
                if(((BaseUI)XWDataCenter.xwContext).bIsFront){
                    return null;
                }
            }
        }
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(100);

            Iterator<ActivityManager.RunningServiceInfo> l = services.iterator();
            while (l.hasNext()) {
                ActivityManager.RunningServiceInfo si = (ActivityManager.RunningServiceInfo) l.next();
                Log.e("xw","process:"+si.process);
                // The first service whose process matches either map package and has a positive
                // pid is returned. If none matches, the result is null.
                if(si.process.equals("com.autonavi.minimap") || si.process.equals("com.baidu.BaiduMap")){
                    if(si.pid>0){
                        return si.process;
                    }
                }
            }
            return null;

    }

}
