/*
 * Runs a place search for the keyword passed in the "word" extra and shows the hits as NaviInfo
 * rows in the inherited list. loadDataTask rewrites the keyword into a query and a city, then
 * starts an asynchronous PoiSearch whose listener fills listData sorted by distance from
 * XWDataCenter's position. When that search errors or finds nothing, the listener falls back to
 * LocalAnalyzeUtil.searchPlaceGoogle on the raw keyword in a background task. onDestroy detaches
 * the listener and destroys the search.
 */
package talvevan.android.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.zenvinex.session.NaviInfo;
import com.zenvinex.util.PoiSearchUtil;

import java.util.ArrayList;
import java.util.List;

import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.lbs.MLocation;
import talvevan.android.lbs.MyLocationListenner;
import talvevan.android.ui.base.NaviListBaseUI;
import talvevan.android.util.CityOperateUtil;
import talvevan.android.util.GeoUtils;
import talvevan.android.util.LocalAnalyzeUtil;
import talvevan.android.util.PersistenceDataUtil;

import ydx.android.R;

/***
 * 目的地搜索导航
 * 
 */
public class NaviSearchUI extends NaviListBaseUI {

	/**
	 * Raw search text from the launching intent; while it is null, loadDataTask only refreshes the
	 * current list.
	 */
	private String keyWord;

	private PoiSearch mPoiSearch;
	/**
	 * Rewritten query actually sent to PoiSearch, set by loadDataTask.
	 */
	private String cityKey2 = "";
	/**
	 * Unchanged keyword kept for the fallback search when PoiSearch finds nothing.
	 */
	private String cityKey3 = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
		getIntentData();
	}

	@Override
	protected int provideContentViewId() {
		return R.layout.ui_swiperefresh_list;
	}

	/**
	 * Reads the "word" extra that NaviTargetUI.openSearch puts; without it keyWord stays null.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			Bundle data = intent.getExtras();
			if (data.containsKey("word")) {
				keyWord = data.getString("word");
			}
		}
	}

	private void setupView() {
		tx_title.setText("搜索结果");
	}

	@Override
	protected void loadDataTask() {
		// Needs both a stored location and a keyword; otherwise it refreshes the list and stops
		// the refresh indicator. The suffix rules below choose the city to search in and may
		// append 政府 to the query.
		MLocation mLocation = PersistenceDataUtil
				.getLocation(MainApplication.getInstance());
		if (mLocation != null && keyWord != null) {
			String sSearchInCity = null;
			String cityKey = keyWord;
			this.cityKey3 = cityKey;
			// Checked before the general 旗 rule, so this keyword gets 县政府 appended rather than 政府.
			if (cityKey.endsWith("社旗")) {
				sSearchInCity = cityKey;
				cityKey = cityKey + "县政府";
			} else if ((cityKey.endsWith("市") && !cityKey.endsWith("超市"))
					|| cityKey.endsWith("县") || cityKey.endsWith("旗")
					|| cityKey.endsWith("盟") || cityKey.endsWith("自治州")
					|| cityKey.endsWith("自治区")) {
				// Keyword ends in 市 (but not 超市), 县, 旗, 盟, 自治州 or 自治区: the keyword itself becomes
				// the city and 政府 is appended to the query.
				sSearchInCity = cityKey;
				cityKey = cityKey + "政府";
				Log.v("XIM", "Transform to zhengfu 1:" + cityKey);
			} else if ((cityKey.contains("市") && !cityKey.contains("超市"))
					|| cityKey.contains("县")) {
				// Keyword only contains 市 or 县: the text before the first 市 (else 县) becomes the
				// city, and the query stays unchanged. For "AB市中心" pos is 2 and the city is "AB";
				// for "A市X" pos is 1, so the suffix is kept and the city is "A市".
				int pos = cityKey.indexOf("市");
				if (pos < 0) {
					pos = cityKey.indexOf("县");
				}
				if (pos >= 0) {
					if (pos > 1) {
						sSearchInCity = cityKey.substring(0, pos);
					} else {
						sSearchInCity = cityKey.substring(0, pos + 1);
					}
					Log.v("XIM", "Transform to zhengfu 3:" + sSearchInCity);
					// The cut name is mapped through CityOperateUtil.revMatch before use.
					sSearchInCity = CityOperateUtil.revMatch(sSearchInCity);
				}
			} else {
				Log.v("XIM", "Transform to zhengfu 2:" + cityKey);
				// A city is looked up from the keyword; if the keyword ends with that city, its
				// citysSet value and 政府 are appended. An exception leaves sSearchInCity as it
				// stood.
				try {
					sSearchInCity = CityOperateUtil.getSearchCity(cityKey);
					if (sSearchInCity != null && cityKey.endsWith(sSearchInCity)) {
						String sret = MainApplication.getInstance().citysSet
								.get(sSearchInCity);
						if (sret != null) {
							cityKey = cityKey + sret + "政府";
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			this.cityKey2 = cityKey;
			// City to search in: the derived one, else MyLocationListenner.City, else an empty
			// string.
			String searchcity = "";
			if (sSearchInCity != null && sSearchInCity.length() > 0) {
				searchcity = sSearchInCity;
			} else if (MyLocationListenner.City != null
					&& MyLocationListenner.City.length() > 0) {
				searchcity = MyLocationListenner.City;
			}
			// A new PoiSearch is made on each load; results arrive later on searchResultListener,
			// and only page 0 is requested.
			mPoiSearch = PoiSearch.newInstance();
			mPoiSearch.setOnGetPoiSearchResultListener(searchResultListener);
			Log.e("search", "city:" + searchcity + "," + cityKey2);
			mPoiSearch.searchInCity(new PoiCitySearchOption()
					.city(searchcity).keyword(cityKey2)
					.pageNum(0));
		} else {
			refreshRecycleView();
			setRequestDataRefresh(false);
		}
	}

	private OnGetPoiSearchResultListener searchResultListener = new OnGetPoiSearchResultListener() {

		@Override
		public void onGetPoiResult(PoiResult result) {
			// Results can arrive after the screen is gone; bIsDestroy keeps them from touching the
			// list.
			if (bIsDestroy) {
				return;
			}
			// An error, a null result or an empty hit list switches to the fallback search and
			// returns.
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR
					|| result.getAllPoi() == null
					|| result.getAllPoi().size() == 0) {
				{
					Log.e("XIM", "onGetSearchResult failed ");
					new AsyncTask<Object, Object, Object>() {
						ArrayList<MLocation> locations;

						@Override
						protected Object doInBackground(Object... params) {
							Log.v("XIM", "LocalAnalyzeUtil.searchPlaceGoogle");
							// Uses cityKey3, the unrewritten keyword, and passes every hit through
							// LocalAnalyzeUtil.Gps2BaiDu before the UI thread sees them.
							locations = LocalAnalyzeUtil.searchPlaceGoogle(
									MainApplication.getInstance(), cityKey3);
							if (locations != null && locations.size() > 0) {
								for (int i = 0; i < locations.size(); i++) {
									LocalAnalyzeUtil.Gps2BaiDu(
											locations.get(i), true);
								}
							}

							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							if (bIsDestroy) {
								return;
							}

							List<NaviInfo> list = null;

							// If the fallback returned null, listData keeps its previous rows;
							// otherwise the hits, ordered by PoiSearchUtil.nearbyLocations and
							// without null entries, replace them.
							if (locations != null) {
								locations = PoiSearchUtil
										.nearbyLocations(locations);
								list = new ArrayList<NaviInfo>();
								for (MLocation location : locations) {
									if (location != null) {
										NaviInfo navi = new NaviInfo();
										navi.setEndAddress(location.Address);
										navi.setEndLat(location.Latitude);
										navi.setEndLng(location.Longitude);
										list.add(navi);
									}
								}
							}
							if (list != null) {
								listData.clear();
								listData.addAll(list);
							}

							// Runs whether or not rows were replaced, so the refresh indicator
							// stops on the fallback path.
							refreshRecycleView();
							setRequestDataRefresh(false);
						}
					}.execute("");
					return;
				}
			}
			try {
				// The hits are copied into an ArrayList because nearbyLocations takes that type;
				// rows without a location are dropped after ordering.
				List<PoiInfo> getpoints = result.getAllPoi();
				ArrayList<PoiInfo> arraparam = new ArrayList<PoiInfo>(getpoints);
				getpoints = NaviSearchUI.nearbyLocations(arraparam);
				List<NaviInfo> list = new ArrayList<NaviInfo>();
				for (PoiInfo info : getpoints) {
					if (info != null) {
						if (info.location != null) {
							NaviInfo navi = new NaviInfo();
							navi.setEndAddress(info.name);
							navi.setEndLat(info.location.latitude);
							navi.setEndLng(info.location.longitude);
							list.add(navi);
						}
					}
				}
				listData.clear();
				listData.addAll(list);
				refreshRecycleView();
				setRequestDataRefresh(false);

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {

		}

	};

	/**
	 * Returns a new list of the given POIs ordered by distance from XWDataCenter's position,
	 * nearest first; null input gives an empty list. If either coordinate is exactly 0.0 the input
	 * order is kept. Entries that are null or lack a location go to the end in their original
	 * order, since no distance can be computed for them.
	 */
	public static ArrayList<PoiInfo> nearbyLocations(
			ArrayList<PoiInfo> locations) {
		ArrayList<PoiInfo> datas = new ArrayList<PoiInfo>();
		if (locations != null) {
			try {
				datas.addAll(0, locations);
				if (XWDataCenter.dLatitude != 0.0
						&& XWDataCenter.dLongitude != 0.0) {
					ArrayList<PoiInfo> datas2 = new ArrayList<>();
					ArrayList<PoiInfo> unlocated = new ArrayList<>();
					// Walks backwards so removals don't shift unvisited indexes, and inserting at
					// 0 keeps the removed entries in their original order.
					for (int k = datas.size() - 1; k >= 0; k--) {
						if (datas.get(k) == null || datas.get(k).location == null) {
							unlocated.add(0, datas.remove(k));
						}
					}
					// Selection sort: each pass finds the nearest remaining point on the Beijing54
					// sphere and moves it to datas2. With distances 5, 2 and 9 the output order is
					// 2, 5, 9; ties keep the earlier entry because the test is strict.
					while (datas.size() > 0) {
						int i = 0;
						PoiInfo mindistancepoint = datas.get(0);
						double dNowDis = GeoUtils.DistanceOfTwoPoints(
								mindistancepoint.location.longitude,
								mindistancepoint.location.latitude,
								XWDataCenter.dLongitude,
								XWDataCenter.dLatitude, GeoUtils.GaussSphere.Beijing54);
						for (int j = 1; j < datas.size(); j++) {
							PoiInfo compare = datas.get(j);
							double dcomparedis = GeoUtils.DistanceOfTwoPoints(
									compare.location.longitude,
									compare.location.latitude,
									XWDataCenter.dLongitude,
									XWDataCenter.dLatitude, GeoUtils.GaussSphere.Beijing54);
							if (dcomparedis < dNowDis) {
								i = j;
								mindistancepoint = datas.get(i);
								dNowDis = dcomparedis;
							}
						}
						datas2.add(mindistancepoint);
						datas.remove(i);
					}
					datas2.addAll(unlocated);
					datas = datas2;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return datas;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearData();
	}

	/**
	 * Detaches the listener before destroy so no callback reaches a finished activity; nulling the
	 * field makes a second call do nothing.
	 */
	private void clearData() {
		if (mPoiSearch != null) {
			mPoiSearch.setOnGetPoiSearchResultListener(null);
			mPoiSearch.destroy();
			mPoiSearch = null;
		}
	}

}
