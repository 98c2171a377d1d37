// Stand-in data for the Baidu search service (not an SDK class): the small list of real places (BD-09 coordinates)
// that GeoCoder and PoiSearch answer from, and the look-ups they make in it. Answers are posted on the main looper.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PlaceTable {
    // a reverse geocode names the nearest place only within this distance
    public static final double NEAREST_LIMIT = 50000;

    private static final String[][] PLACES = {
            {"天安门广场", "北京市东城区东长安街", "北京市", "39.913143", "116.410219"},
            {"故宫博物院", "北京市东城区景山前街4号", "北京市", "39.924042", "116.409812"},
            {"北京西站", "北京市丰台区莲花池东路118号", "北京市", "39.901922", "116.334116"},
            {"北京南站", "北京市丰台区永外大街车站路12号", "北京市", "39.872841", "116.391260"},
            {"北京首都国际机场", "北京市顺义区首都机场路", "北京市", "40.086928", "116.615416"},
            {"中关村", "北京市海淀区中关村大街", "北京市", "39.990787", "116.329008"},
            {"东方明珠广播电视塔", "上海市浦东新区世纪大道1号", "上海市", "31.243335", "121.510842"},
            {"外滩", "上海市黄浦区中山东一路", "上海市", "31.243671", "121.501076"},
            {"人民广场", "上海市黄浦区人民大道", "上海市", "31.235580", "121.486383"},
            {"上海虹桥站", "上海市闵行区申贵路1500号", "上海市", "31.198891", "121.331425"},
            {"上海浦东国际机场", "上海市浦东新区启航路900号", "上海市", "31.148474", "121.819007"},
            {"广州塔", "广州市海珠区阅江西路222号", "广州市", "23.109504", "113.336477"},
            {"广州南站", "广州市番禺区南站北路", "广州市", "22.992793", "113.281151"},
    };

    private PlaceTable() {
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static PoiInfo info(String[] p) {
        PoiInfo info = new PoiInfo();
        info.name = p[0];
        info.address = p[1];
        info.city = p[2];
        info.location = new LatLng(Double.parseDouble(p[3]), Double.parseDouble(p[4]));
        return info;
    }

    /** The place nearest to the point, or null if none lies within NEAREST_LIMIT. */
    public static PoiInfo nearest(LatLng point) {
        PoiInfo best = null;
        double bestDistance = NEAREST_LIMIT;
        if (point == null) {
            return null;
        }
        for (String[] p : PLACES) {
            PoiInfo info = info(p);
            double d = DistanceUtil.getDistance(point, info.location);
            if (d <= bestDistance) {
                best = info;
                bestDistance = d;
            }
        }
        return best;
    }

    private static boolean matchesKeyword(PoiInfo info, String keyword) {
        return keyword == null || keyword.length() == 0
                || info.name.contains(keyword) || info.address.contains(keyword);
    }

    private static String cityName(String city) {
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    /** Places in the city (an empty city means any) whose name or address holds the keyword. */
    public static List<PoiInfo> inCity(String city, String keyword) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        for (String[] p : PLACES) {
            PoiInfo info = info(p);
            if ((city == null || city.length() == 0 || cityName(info.city).equals(cityName(city)))
                    && matchesKeyword(info, keyword)) {
                found.add(info);
            }
        }
        return found;
    }

    /** Places within radius metres of the point whose name or address holds the keyword, nearest first if asked. */
    public static List<PoiInfo> nearby(final LatLng point, int radius, String keyword, boolean nearestFirst) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        if (point == null) {
            return found;
        }
        for (String[] p : PLACES) {
            PoiInfo info = info(p);
            if (DistanceUtil.getDistance(point, info.location) <= radius && matchesKeyword(info, keyword)) {
                found.add(info);
            }
        }
        if (nearestFirst) {
            Collections.sort(found, new Comparator<PoiInfo>() {
                @Override
                public int compare(PoiInfo a, PoiInfo b) {
                    return Double.compare(DistanceUtil.getDistance(point, a.location),
                            DistanceUtil.getDistance(point, b.location));
                }
            });
        }
        return found;
    }
}
