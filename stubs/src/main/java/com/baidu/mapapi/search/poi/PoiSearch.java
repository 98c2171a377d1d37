// Stand-in for the Baidu Map SDK's PoiSearch: city and nearby keyword searches answer on the main looper from the
// stand-in place list, or with RESULT_NOT_FOUND when nothing matches.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiSearch {
    private static final int PAGE_SIZE = 10;

    private OnGetPoiSearchResultListener mListener;
    private boolean mDestroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (mDestroyed || option == null) {
            return false;
        }
        List<PoiInfo> found = PlaceTable.inCity(option.mCity, option.mKeyword);
        int from = Math.max(0, option.mPageNum) * PAGE_SIZE;
        answer(found.subList(Math.min(from, found.size()), Math.min(from + PAGE_SIZE, found.size())));
        return true;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (mDestroyed || option == null || option.mLocation == null) {
            return false;
        }
        List<PoiInfo> found = PlaceTable.nearby(option.mLocation, option.mRadius, option.mKeyword,
                option.mSortType == PoiSortType.distance_from_near_to_far);
        answer(found.subList(0, Math.min(PAGE_SIZE, found.size())));
        return true;
    }

    private void answer(List<PoiInfo> found) {
        final PoiResult result = new PoiResult();
        if (found.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.mPois = new java.util.ArrayList<PoiInfo>(found);
        }
        PlaceTable.post(new Runnable() {
            @Override
            public void run() {
                OnGetPoiSearchResultListener l = mListener;
                if (!mDestroyed && l != null) {
                    l.onGetPoiResult(result);
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }
}
