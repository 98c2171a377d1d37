/*
 * Turns a Baidu POI search result into at most three MLocation entries and passes them to the
 * listener held in PoiSearchUtil. A failed or empty search stores an empty list and calls fail. A
 * successful search stores the list and calls success. The listener reference is then cleared, and
 * the time counter is reset on every result.
 */
package talvevan.android.listener;

import android.util.Log;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.zenvinex.util.PoiSearchUtil;

import java.util.ArrayList;
import java.util.List;

import talvevan.android.lbs.MLocation;

public class BadiDuResultListener implements OnGetPoiSearchResultListener{

	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {
	}

	public void onGetSuggestionResult(SuggestionResult arg0) {
	}
	@Override
	public void onGetPoiResult(PoiResult result) {
		// The shared counter is reset before any check, so it is cleared on failure and on success
		// alike.
		PoiSearchUtil.time = 0;
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR
				|| result.getAllPoi() == null || result.getAllPoi().size() == 0) {
			Log.e("XIM", "onGetSearchResult failed ");
			try {
				if(PoiSearchUtil.keeplistener != null) {
					// The stored results become an empty list rather than keeping an earlier
					// search's entries.
					PoiSearchUtil.results = new ArrayList<MLocation>();
					PoiSearchUtil.keeplistener.fail();
					PoiSearchUtil.keeplistener =null;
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
			// Entries without coordinates are skipped and do not count toward the limit of three.
			// For example, a null entry followed by four valid POIs yields the first three valid
			// ones.
			for( PoiInfo info : getpoints ){
				if (info == null || info.location == null ) {
					continue;
				}
				MLocation loc = new MLocation();
				loc.Longitude = info.location.longitude;
				loc.Latitude = info.location.latitude;
				loc.City = info.city;
				loc.Address = info.name;
				loc.Street = info.address;
				locations.add(loc);
				iCount++;
				Log.v("XIM", "onGetSearchResult:" + loc.Longitude + "," + loc.Latitude+","+loc.Address);
				if(iCount >= 3)
				{
					break;
				}
			}
			PoiSearchUtil.results = locations;
			if (PoiSearchUtil.keeplistener != null) {
				try {
					PoiSearchUtil.keeplistener.success(locations);
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// This runs even if success threw, because that exception is caught above.
		PoiSearchUtil.keeplistener = null;
	}


}
