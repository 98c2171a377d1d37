/*
 * Builds a home screen from a JSON document: an auto-scrolling ad banner with dot indicators and a
 * title, and a tabbed pager whose tabs each hold a PageFragment. initData runs from initView, and
 * again from onResume when nothing is persisted. It either reuses a fresh ACache "pagecache" entry
 * or fetches the JSON on a background thread, saving it to PersistenceDataUtil and the cache.
 * Results reach the UI thread as handler messages. Each handler branch installs a bean and
 * rebuilds the indicators, ads and tabs in that order. MyPagerAdapter and the page listener read
 * bean live, so they see whichever bean was installed last.
 */
package talvevan.android.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.adapter.AutoScrollViewPagerAdapter;
import talvevan.android.bean.AdInfo;
import talvevan.android.bean.FirstPageBean;
import talvevan.android.bean.PageInfo;
import talvevan.android.bean.WebUrl;
import talvevan.android.ui.BaseUI;
import talvevan.android.ui.WebUI;
import talvevan.android.util.ACache;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.view.AutoScrollViewPager;
import talvevan.android.view.FirstPagerSlidingTabStrip;

import ydx.android.R;

/**
 * Declares HONEYCOMB as the target level for lint's API checks within this class.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FirstPageFragment extends BaseFgm{

	/**
	 * These are assigned in initView; onPause and onResume null-check adViewPager because they can
	 * run before the views are looked up.
	 */
	private AutoScrollViewPager adViewPager;
	private LinearLayout adIndicator;
	private TextView adTitle;

	private FirstPagerSlidingTabStrip pageIndicator;
	private ViewPager pageViewPager;
	private MyPagerAdapter pageAdapter;

	/**
	 * This is set in addAdvertisements. onPageSelected reduces pager positions modulo this count,
	 * and a value of zero makes it skip all indicator updates.
	 */
	private int realPageCount;
	private AutoScrollViewPagerAdapter pagerAdapter;
	/**
	 * It starts empty and is replaced by every handler branch; the adapters and the page listener
	 * read it live rather than keeping a copy.
	 */
	private FirstPageBean bean = new FirstPageBean();

	public XWDataCenter xwDC;
	/**
	 * Created in onCreate on the main thread, so messages sent from the fetch thread are handled
	 * on the UI thread.
	 */
	public Handler handler;
	/**
	 * getRequest fetches the home-page JSON from this address.
	 */
	public static final String FIRST_PAGE_PATH = "http://www.firstpage.example/json.php";
	public static final String TAG = FirstPageFragment.class.getName();

	/**
	 * The connect timeout for getRequest, in milliseconds (15 seconds).
	 */
	public static final int CONNECTION_TIME_OUT = 15000;
	public static final int CONNECTRION_OK = HttpURLConnection.HTTP_OK;
	
	public static final int REQUEST_MSG_OK = 0;//请求成功--并显示
	public static final int REQUEST_MSG_FAILED = 1;//请求失败--读取存档
	public static final int REQUESt_MSG_REFRESH = 2;//刷新缓存--显示
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Messages are dropped once the host activity is missing or flagged destroyed,
				// because the fetch thread can finish after the screen has closed.
				if(baseAct== null||((BaseUI)baseAct).bIsDestroy ) return;
				 
				switch(msg.what){
				
				// msg.obj already holds the bean parsed on the worker thread.
				case REQUEST_MSG_OK://请求成功--并显示 
					bean = (FirstPageBean)msg.obj;
					// Indicators are built first, so the dots exist before the banner starts and
					// onPageSelected indexes them.
					addIndicators();
					addAdvertisements();
					addPageInfos();
					break;
				// On failure, the code falls back to the copy persisted by an earlier successful
				// fetch; nothing is drawn if none exists.
				case REQUEST_MSG_FAILED://请求失败--读取存档
					String data1 = PersistenceDataUtil.getPageData();
					if(data1!=null&&data1.trim().length()>0)
					{
						bean = stringToBean(data1);
						addIndicators();
						addAdvertisements();
						addPageInfos();
					}
					break;
				// The ACache entry only signals freshness; the data shown comes from
				// PersistenceDataUtil, not from the cached value.
				case REQUESt_MSG_REFRESH://刷新缓存--显示
					String data2 = PersistenceDataUtil.getPageData();
					if(data2!=null&&data2.trim().length()>0)
					{
						bean = stringToBean(data2);
						addIndicators();
						addAdvertisements();
						addPageInfos();
					}
					break;
				}
			}
		}; 
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adViewPager != null)
			adViewPager.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adViewPager != null) {
			adViewPager.onResume();
		}
		// A reload is attempted only when nothing has ever been persisted; once data is saved,
		// resuming does not refetch.
		String data = PersistenceDataUtil.getPageData();
		if(data==null||data.trim().length()==0)
		{
			initData();
		}
	}

	/** 初始化标题 */
	private void initTitleBar(View rootView) {
		TextView titleTv = (TextView) rootView.findViewById(R.id.title);
		titleTv.setText("");
		ImageView iv = (ImageView) rootView.findViewById(R.id.type_select);
		iv.setVisibility(View.GONE);

		View back = rootView.findViewById(R.id.back);
		// Back finishes the whole host activity, not just this fragment.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				baseAct.finish();
			}
		});

	}
	

	private void addAdvertisements() {

		// A new adapter is built on every refresh, and its buildViews creates one clickable
		// ImageView per ad.
		pagerAdapter = new AutoScrollViewPagerAdapter(baseAct, 
				bean.getAdInfos()) {
			@Override
			public List<View> buildViews() {
				return addView();
			}
		};

		adViewPager.setAdapter(pagerAdapter);
		// This count matches the dot count from addIndicators, so onPageSelected's modulo always
		// lands on an existing dot.
		realPageCount = bean.getAdInfos().size();
		adViewPager.setInterval(2000);//自动播放间隔，毫秒
		adViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		adViewPager.setAutoScrollDurationFactor(10);
		adViewPager.start();
	}

	/** 根据页面数量现在底部指示器 */
	private void addIndicators() {
		// Nothing happens when there are no ads or no container. Otherwise the old dots are
		// removed first, so repeated refreshes do not pile them up.
		if(bean!=null&&bean.getAdInfos()!=null&&adIndicator!=null)
		{
			adIndicator.removeAllViews();
			int size = bean.getAdInfos().size();
			for (int i = 0; i < size; i++) {
				ImageView v = new ImageView(baseAct);
				// The 12 by 12 size and the 4 margins are raw pixels, not dp, so dot size varies
				// with screen density.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						12, 12);
				layoutParams.setMargins(4, 4, 4, 4);

				// The first dot starts selected with these drawables; later selections switch to
				// indicator_white and indicator_blue in onPageSelected.
				if (i == 0)
					v.setBackgroundResource(R.drawable.indicator_select);
				else
					v.setBackgroundResource(R.drawable.indicator_no);
				adIndicator.addView(v, layoutParams);
			}
		}
	}

	private void addPageInfos() {

		// Styling is reapplied on every data refresh, together with a fresh tab adapter.
		pageIndicator.setShouldExpand(true);
		pageIndicator
				.setIndicatorColorResource(android.R.color.holo_blue_light);
		pageIndicator.setTextColorResource(R.color.page_indicator_text_color);
		pageIndicator.setBackgroundResource(R.color.white);
		pageIndicator.setDividerColorResource(R.color.divider_color);
		pageIndicator.setUnderlineColorResource(R.color.divider_color);

		DisplayMetrics dm = new DisplayMetrics();
		baseAct.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Converts 2 dp to pixels; for example, a density of 3.0 gives a 6-pixel indicator line.
		pageIndicator.setIndicatorHeight((int) (2 *dm.density));//底部的边框

		// The child fragment manager ties the tab fragments' lifecycle to this fragment rather
		// than to the activity.
		pageAdapter = new MyPagerAdapter(getChildFragmentManager());

		pageViewPager.setAdapter(pageAdapter);

		pageIndicator.setViewPager(pageViewPager);
	}

	private List<View> addView() {
		List<View> list = new ArrayList<View>();
		final ArrayList<AdInfo> adinfoList = bean.getAdInfos();
		if (adinfoList != null) {
			int listSize = adinfoList.size();

			for (int i = 0; i < listSize; i++) {
				final AdInfo info = adinfoList.get(i);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				// Each ImageView fills its banner page and stretches its image with FIT_XY; its
				// tag is the ad's index.
				ImageView view = new ImageView(baseAct);
				view.setLayoutParams(params);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setTag(i);
				// The listener captures this ad's info, so a click opens that ad's web URL through
				// WebUI.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WebUI.openWeb(baseAct, info.getWebUrl());
					}
				});
				list.add(view);
			}

		}
		return list;
	}

	/**
	 * Keeps the dot indicators and the ad title in step with the banner's current page.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			int pos = 0;
			if(realPageCount!=0)
			{
				// The modulo maps any pager position back onto an ad; for example, with 3 ads,
				// position 5 selects dot 2.
				pos = position % realPageCount;

				Log.d("test", "onPageSelected:" + adIndicator.getChildAt(pos));
				// Every dot is reset to white, then only the selected one is set to blue.
				for (int i = 0; i < adIndicator.getChildCount(); i++) {
					adIndicator.getChildAt(i).setBackgroundResource(
							R.drawable.indicator_white);
				}

				adIndicator.getChildAt(pos).setBackgroundResource(
						R.drawable.indicator_blue);
				adTitle.setText(bean.getAdInfos().get(pos).getTitle());
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

	}

	/*
	 * 底部指示器的fragmentpageradapter
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter implements
			FirstPagerSlidingTabStrip.IconAndTextTabProvider {

		/**
		 * Tab icons are looked up by position, so getPageIconResId needs a position below 3 and
		 * the page list may hold at most three entries.
		 */
		public final int[] RES_ID = {
		R.drawable.hardware_selector,
		R.drawable.travel_selector, R.drawable.shequ_selector };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles, the count and the items all read bean live; each refresh also installs a new
			// adapter, so these follow the newest bean.
			return bean.getPageInfos().get(position).getTitle();
		}

		@Override
		public int getCount() {
			return bean.getPageInfos().size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each tab fragment receives its position and that page's list of WebUrl entries.
			return PageFragment.newInstance(position, bean.getPageInfos()
					.get(position).getWebUrl());
		}

		@Override
		public int getPageIconResId(int position) {
			return RES_ID[position];
		}
	}

	/**
	 * Performs a blocking GET, so it must run off the main thread, as it does in initData. It
	 * returns an empty string for any non-200 status and throws IOException on connection failure
	 * or timeout.
	 */
	public String getRequest() throws IOException {
		String result = "";
		URL url = new URL(FIRST_PAGE_PATH);
		HttpURLConnection urlConnection = (HttpURLConnection) url
				.openConnection();

		urlConnection.setConnectTimeout(CONNECTION_TIME_OUT);
		urlConnection.connect();

		if (urlConnection.getResponseCode() == CONNECTRION_OK) {
			// A read failure inside streamToString yields null, which initData treats the same as
			// an empty response.
			result = streamToString(urlConnection.getInputStream());
		}
		return result;
	}

	/**
	 * Reads the whole stream into memory in 1 KB chunks and decodes it with the platform default
	 * charset; on any exception it logs and returns null.
	 */
	public static String streamToString(InputStream is) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			baos.close();
			is.close();
			byte[] byteArray = baos.toByteArray();
			return new String(byteArray);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}

	/**
	 * Parses the result.adinfo and result.pageinfo arrays into a fresh bean; empty or null input
	 * yields an empty bean. Titles are URL-decoded as UTF-8, and other strings are taken raw. A
	 * JSON error stops parsing where it occurs, and the bean keeps whatever was already set. For
	 * example, if pageinfo is missing, the ads are kept but no pages are set.
	 */
	public static FirstPageBean stringToBean(String result) {
		FirstPageBean bean = new FirstPageBean();
		if (TextUtils.isEmpty(result))
			return bean;
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(result);

			JSONObject resultObj = jsonObj.getJSONObject("result");
			JSONArray adinfoArray = resultObj.getJSONArray("adinfo");
			// An empty array leaves setAdInfos uncalled, so the bean keeps its default ad list.
			if (adinfoArray != null && adinfoArray.length() > 0) {
				ArrayList<AdInfo> adinfos = new ArrayList<AdInfo>();
				for (int i = 0; i < adinfoArray.length(); i++) {
					JSONObject jo = adinfoArray.getJSONObject(i);
					AdInfo adInfo = new AdInfo();
					adInfo.setTitle(URLDecoder.decode(jo.getString("title"),
							"UTF-8"));
					adInfo.setDesc(jo.getString("desc"));
					adInfo.setPicUrl(jo.getString("picurl"));
					adInfo.setWebUrl(jo.getString("weburl"));
					adinfos.add(adInfo);
				}
				bean.setAdInfos(adinfos);
			}

			JSONArray pageinfoArray = resultObj.getJSONArray("pageinfo");
			if (pageinfoArray != null && pageinfoArray.length() > 0) {
				ArrayList<PageInfo> pageinfos = new ArrayList<PageInfo>();
				for (int i = 0; i < pageinfoArray.length(); i++) {
					JSONObject jo = pageinfoArray.getJSONObject(i);
					PageInfo pageInfo = new PageInfo();
					pageInfo.setTitle(URLDecoder.decode(jo.getString("title"),
							"UTF-8"));
					pageInfo.setDesc(jo.getString("desc"));
					pageInfo.setPicUrl(jo.getString("picurl"));
					ArrayList<WebUrl> webUrls = new ArrayList<WebUrl>();
					JSONArray weburlja = jo.getJSONArray("weburl");
					if (weburlja != null && weburlja.length() > 0) {
						for (int j = 0; j < weburlja.length(); j++) {
							WebUrl webUrl = new WebUrl();
							JSONObject webUrlJo = weburlja.getJSONObject(j);
							webUrl.setTitle(URLDecoder.decode(
									webUrlJo.getString("title"), "UTF-8"));
							webUrl.setDesc(webUrlJo.getString("desc"));
							webUrl.setPicUrl(webUrlJo.getString("picurl"));
							webUrl.setWebUrl(webUrlJo.getString("weburl"));
							// Only price is optional; any other missing key throws and ends
							// parsing of everything after it.
							if (webUrlJo.has("price"))
								webUrl.setPrice(webUrlJo.getString("price"));

							webUrls.add(webUrl);
						}
					}
					pageInfo.setWebUrl(webUrls);

					pageinfos.add(pageInfo);
				}
				bean.setPageInfos(pageinfos);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bean;
	}

	@Override
	protected View onCreateViewAfter(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without attaching it; BaseFgm stores the result as rootView, which
		// initView then reads.
		View rootView = inflater.inflate(R.layout.first_page_frag_layout,
				container, false);
		return rootView;
	}

	@Override
	protected void initView() {
		adViewPager = (AutoScrollViewPager) rootView.findViewById(R.id.ad_viewPager);
		adTitle = (TextView) rootView.findViewById(R.id.ad_title);
		adIndicator = (LinearLayout) rootView.findViewById(R.id.ad_indicator);
		
		pageIndicator = (FirstPagerSlidingTabStrip) rootView.findViewById(R.id.page_indicator);
		pageViewPager = (ViewPager) rootView.findViewById(R.id.page_content);
		initTitleBar(rootView);
		// initData runs after the lookups because the handler branches it triggers use these view
		// fields.
		initData();
	}

	@Override
	protected void setViewListener() {
		 
	}

	/**
	 * This is left empty because loading is started from initView and onResume instead.
	 */
	@Override
	protected void loadData() {

	}
	//无缓存时从网络加载首页数据，否则使用缓存
	 private  void initData() {
		 	// Any non-empty cache entry counts as fresh and skips the network; once it expires,
		 	// the next call fetches again.
		 	String rStr = (String) ACache.get(MainApplication.getInstance()).getAsString("pagecache");
		    if (rStr==null || rStr.length()<1) {
		    	// Network I/O runs on a plain background thread, and results return through
		    	// handler because views may only be touched on the UI thread.
		    	new Thread() {
					public void run() {
						Log.e(TAG, "thread run");
						try {
							String result = getRequest();
							// An empty or null result, from a non-200 status or a read error,
							// takes the same fallback path as an IOException.
							if(TextUtils.isEmpty(result))
							{
								handler.sendEmptyMessage(REQUEST_MSG_FAILED);
							}else{
								// The data is persisted before any message is posted, so the
								// failure and refresh branches can later read this copy.
								PersistenceDataUtil.setPageData(result);
								// The 30 * 60 expiry sets how long later calls skip the network
								// and redisplay the persisted data.
								ACache.get(baseAct).put("pagecache", result, 30 * 60); 
								Message msg = Message.obtain();
								msg.what = REQUEST_MSG_OK;
								// Parsing happens here on the worker thread, so the UI thread only
								// binds the result.
								msg.obj = stringToBean(result);
								handler.sendMessage(msg);
							} 
						} catch (IOException e1) {
							handler.sendEmptyMessage(REQUEST_MSG_FAILED);
							e1.printStackTrace();
						}
					};
				}.start();
				 
		    }else{
		    	// The cache is still fresh, so the persisted data is redisplayed without fetching.
		    	handler.sendEmptyMessage(REQUESt_MSG_REFRESH);
		    	
		    }
		    
		    
		    }
}
