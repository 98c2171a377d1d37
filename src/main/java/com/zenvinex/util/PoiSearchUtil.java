/*
 * Runs Baidu POI searches and prepares their results for speech. Search starts an asynchronous
 * query with the shared result listener and stamps the static time field. It then starts a
 * watchdog task that reports failure to the caller if the stamp is still unchanged after ten
 * seconds. The results list, the listener and the stamp are all static, so other code can see
 * them. nearbyLocations filters and orders the returned places, and getSpeechForMLocation turns up
 * to three of them into a numbered spoken prompt.
 */
package com.zenvinex.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;

import java.util.ArrayList;
import java.util.List;

import talvevan.android.XWDataCenter;
import talvevan.android.lbs.MLocation;
import talvevan.android.lbs.MyLocationListenner;
import talvevan.android.listener.BadiDuResultListener;
import talvevan.android.util.GeoUtils;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.Util;

public class PoiSearchUtil {

    /**
     * Start time in milliseconds of the latest search. A watchdog treats any change to this value
     * as the end of its wait, and a value of 0 suppresses its failure report.
     */
    public static long time = 0;

    public static OnSearchListener keeplistener = null;

    public static void init() {
    }

    public static interface OnSearchListener {
        public void success(ArrayList<MLocation> results);

        public void fail();
    }

    public static PoiSearch mPoiSearch = null;
    public static BadiDuResultListener bdLisner = new BadiDuResultListener();
    public static ArrayList<MLocation> results = new ArrayList<MLocation>();


    /**
     * Only the first key is used. An empty list throws after time is set; the exception is logged,
     * the watchdog still starts, and fail is reported later.
     */
    public synchronized static void Search(final Context context, final LatLng latlng, final ArrayList<String> keys, final OnSearchListener listener, final boolean isNearBy, String searchCity) {
        try {
            keeplistener = listener;
            time = System.currentTimeMillis();
            String key = keys.get(0);
            mPoiSearch = PoiSearch.newInstance();
            mPoiSearch.setOnGetPoiSearchResultListener(bdLisner);
            if (results != null)
                results.clear();

            // Query choice, in order: a nearby search within 50000 metres, nearest first, when
            // requested with a position; otherwise the given city; otherwise the city from the
            // location listener; otherwise an empty city.
            if (isNearBy && latlng != null) {
                Log.v("XIM", "poiSearchNearBy");
                PoiNearbySearchOption opt = new PoiNearbySearchOption()
                        .keyword(key)
                        .location(latlng)
                        .radius(50000)
                        .sortType(PoiSortType.distance_from_near_to_far);
                mPoiSearch.searchNearby(opt);
            } else if (searchCity != null && searchCity.length() > 0) {
                PoiCitySearchOption opt = new PoiCitySearchOption()
                        .city(searchCity)
                        .keyword(key)
                        .pageNum(0);	//设置分页的页数。
                mPoiSearch.searchInCity(opt);
            } else if (MyLocationListenner.City != null && MyLocationListenner.City.length() > 0) {
                PoiCitySearchOption opt = new PoiCitySearchOption()
                        .city(MyLocationListenner.City)
                        .keyword(key)
                        .pageNum(0);	//设置分页的页数。
                mPoiSearch.searchInCity(opt);
            } else {
                PoiCitySearchOption opt = new PoiCitySearchOption()
                        .city("")
                        .keyword(key)
                        .pageNum(0);	//设置分页的页数。
                mPoiSearch.searchInCity(opt);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The stamp and the listener are captured so that this watchdog judges only its own
        // search, even if a later call overwrites the statics.
        final long searchstart = time;
        final long keepnow = System.currentTimeMillis();
        final OnSearchListener threadkeeplistener = keeplistener;
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... arg0) {
                // Polls every 500 ms for at most 10 seconds and leaves early once time differs
                // from the stamp. For example, with a search stamped 1000 and another started at
                // 4000, this loop ends within 500 ms of the second call.
                while (true) {
                    if (System.currentTimeMillis() - keepnow > 10 * 1000) {
                        break;
                    }
                    if (searchstart != time) {
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return null;
            }

            protected void onPostExecute(String s) {
                // Failure is reported only when time is nonzero and still equals this search's
                // stamp.
                if (time != 0 && searchstart == time) {
                    Log.v("XIM", "BadiDu No response.");

                    if (threadkeeplistener != null) {
                        threadkeeplistener.fail();
                    }
                }
            }
        }.execute("");
    }

    /*去除重复网点并按距离排序*/
    public static ArrayList<MLocation> nearbyLocations(List<MLocation> locations) {
        // On null input, or on an exception part-way through, the list built so far is returned,
        // which may be empty.
        ArrayList<MLocation> datas = new ArrayList<MLocation>();
        if (locations != null) {
            try {
                String str = PersistenceDataUtil.getNavigationPlace();
                System.out.println(str + " ----------- ");

                for (MLocation l : locations) {
                    if (l.Latitude == 0 || l.Longitude == 0) continue;

                    //已保存的导航地点包含该地址时只返回该地点
                    if (str != null && l.Address != null) {
                        // When the saved navigation string contains an entry's address, that entry
                        // alone is returned and any entries kept earlier are discarded.
                        if (str.contains(l.Address)) {
                            datas.clear();
                            datas.add(l);
                            return datas;
                        }
                    }

                    boolean isAdd = true;
                    // An entry is dropped if a kept entry has the same address ignoring case, or
                    // lies less than 500 away as measured by GeoUtils. Only kept entries are
                    // compared, so the first entry of a cluster wins.
                    for (MLocation data : datas) {
                        if (l.Address != null && l.Address.equalsIgnoreCase(data.Address)) {
                            isAdd = false;
                            break;
                        } else if (GeoUtils.DistanceOfTwoPoints(l.Longitude, l.Latitude, data.Longitude, data.Latitude, GeoUtils.GaussSphere.Beijing54) < 500) {
                            isAdd = false;
                            break;
                        }
                    }

                    if (isAdd)
                        datas.add(l);
                }

                // With a known current position, a selection sort moves the nearest remaining
                // entry into datas2 each round, and the strict comparison keeps the earlier entry
                // on ties. Example: distances A 2, B 1 and C 3 give the order B, A, C.
                if (XWDataCenter.dLatitude != 0 && XWDataCenter.dLongitude != 0) {
                    ArrayList<MLocation> datas2 = new ArrayList<MLocation>();
                    while (datas.size() > 0)
                    {
                        int port = 0;
                        MLocation mindistancepoint = datas.get(0);
                        double dNowDis = GeoUtils.DistanceOfTwoPoints(mindistancepoint.Longitude, mindistancepoint.Latitude,
                                XWDataCenter.dLongitude, XWDataCenter.dLatitude, GeoUtils.GaussSphere.Beijing54);

                        for(int n = 1;n<datas.size();n++)
                        {
                            MLocation compare = datas.get(n);

                            double dcomparedis = GeoUtils.DistanceOfTwoPoints(compare.Longitude, compare.Latitude,
                                    XWDataCenter.dLongitude, XWDataCenter.dLatitude, GeoUtils.GaussSphere.Beijing54);

                            if(dcomparedis < dNowDis)
                            {
                                port = n;
                                mindistancepoint = datas.get(n);

                                dNowDis = dcomparedis;
                            }
                        }
                        datas2.add(mindistancepoint);

                        datas.remove(port);
                    }
                    datas = datas2;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return datas;
    }


    /**
     * Returns null for a null list; otherwise returns the prompt followed by one line for each
     * non-null entry, numbered one to three. Null entries use up no number, and entries after the
     * third are ignored.
     */
    public static String getSpeechForMLocation(ArrayList<MLocation> locations) {
        if (locations != null) {
            StringBuffer buff = new StringBuffer();
            buff.append("请说出您要到达目的地选项的数字，");
            String[] number = {"零", "一", "二", "三", "四", "五"};
            int i = 1;
            for (MLocation info : locations) {
                if (info == null) continue;

                String direcStr = getDirectInfo(info);

                buff.append("\r\n" + number[i] + "，" + info.City + " " + info.Address + "(在" + direcStr + ")。");
                i++;
                if (i > 3) break;
            }
            return buff.toString();
        }
        return null;
    }

    //获取距离和方向
    public static String getDirectInfo(MLocation info) {
        String direcStr = "";

        // The direction stays empty while the current latitude is 0.
        if (XWDataCenter.dLatitude != 0) {
            direcStr = Util.directionFaint(XWDataCenter.dLatitude, XWDataCenter.dLongitude, info.Latitude, info.Longitude, 1);
        }

        return direcStr;
    }
}
