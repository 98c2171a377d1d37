package com.zenvinex.util;

import android.util.Log;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.sug.SuggestionResult;

import java.util.ArrayList;
import java.util.List;

import talvevan.android.lbs.MLocation;

/**
 * Hands Baidu POI search results to PoiSearchUtil.keeplistener and clears that listener after each
 * result, so it gets at most one callback.
 */
class BadiDuResultListener implements OnGetPoiSearchResultListener {

	@Override
	public void onGetPoiResult(PoiResult result) {
		// Reset on every result, whether it succeeded or failed.
		PoiSearchUtil.time = 0;
		// A null result, an error code, or an empty POI list all go down the failure path.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.getAllPoi() == null
				|| result.getAllPoi().size() == 0) {
			Log.e("XIM", "onGetSearchResult failed " + (result == null ? null : result.error));
			try {
				if (PoiSearchUtil.keeplistener != null) {
					// On failure, results becomes an empty list before fail() runs. It is only
					// replaced when a listener is waiting.
					PoiSearchUtil.results = new ArrayList<MLocation>();
					PoiSearchUtil.keeplistener.fail();
					PoiSearchUtil.keeplistener = null;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return;
		}
		try {
			List<PoiInfo> getpoints = result.getAllPoi();
			ArrayList<MLocation> locations = new ArrayList<MLocation>();
			int iCount = 0; 
			for (PoiInfo info : getpoints) {
				MLocation l = new MLocation();
				l.Longitude = info.location.longitude;
				l.Latitude = info.location.latitude;
				l.City = info.city;
				l.Address = info.name;
				l.Street = info.address;
				locations.add(l);
				iCount++;
				Log.v("XIM", "onGetSearchResult:" + l.Longitude + "," + l.Latitude + "," + l.Address);
				// 强制取前3个有效点，避免太多
				if (iCount >=3) {
			    	break;
			    }
			}
			if(locations != null) {
				PoiSearchUtil.results = locations;
			}
			if (PoiSearchUtil.keeplistener != null) {
				try {
					PoiSearchUtil.keeplistener.success(locations);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (PoiSearchUtil.keeplistener != null) {
				try {
					PoiSearchUtil.keeplistener.fail();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Cleared after both success and exception, so a later result cannot call the same
		// listener again.
		PoiSearchUtil.keeplistener = null;

	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult pr) {

	}

	public void onGetSuggestionResult(SuggestionResult res) {

	}
}
