/*
 * Search screen where the user types or speaks a destination and opens NaviSearchUI for it. Below
 * the search box, two tabs each show a NaviListFgm built for its position. Typed text comes from
 * the search button or the keyboard's search action; spoken text comes back from VoiceInputUI
 * through onActivityResult. Every path ends in openSearch, which passes the text as the "word"
 * extra that NaviSearchUI reads.
 */
package talvevan.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import talvevan.android.fragment.NaviListFgm;
import talvevan.android.ui.base.SwipeBackBaseUI;
import talvevan.android.view.XViewPager;
import talvevan.android.view.smartlayout.SmartTabLayout;

import ydx.android.R;

/***
 * 目的地搜索导航
 * 
 */
public class NaviTargetUI extends SwipeBackBaseUI {

	/**
	 * Search box read by every search path and cleared by the delete icon.
	 */
	private EditText etSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_navitarget);
		initView();
		initPageView();
	}

	private void initPageView() {
		SmartTabLayout mSmartTabLayout = (SmartTabLayout) this
				.findViewById(R.id.layout_tab_smart);
		XViewPager pageViewPager = (XViewPager) findViewById(R.id.page_content);
		MyPagerAdapter pageAdapter = new MyPagerAdapter(
				getSupportFragmentManager());
		pageViewPager.setAdapter(pageAdapter);
		mSmartTabLayout.setViewPager(pageViewPager);

		mSmartTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int pos) {
				NaviListFgm.newInstance(pos);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

	}

	/**
	 * Two fixed pages: the titles array sets both the tab labels and the page count, and each page
	 * is NaviListFgm.newInstance for its position, 0 or 1.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		public final String[] titles = new String[] { "导航历史", "收藏地址" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			return NaviListFgm.newInstance(position);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard whenever the screen leaves the foreground.
		hideKeyBoard();
	}

	private void initView() {
		etSearch = (EditText) findViewById(R.id.etSearch);

		showKeyBoard();

		ImageView ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		ivDeleteText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etSearch.setText("");
			}
		});

		findViewById(R.id.img_search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the trimmed text; blank input shows a toast and starts no search.
				String tx = etSearch.getText().toString().trim();
				if (tx.length() == 0) {
					Toast.makeText(NaviTargetUI.this, "请输入目标地点名称",
							Toast.LENGTH_SHORT).show();
					return;
				}
				openSearch(tx);
			}
		});

		// 语音输入
		findViewById(R.id.img_search_voice).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(NaviTargetUI.this, VoiceInputUI.class);
						// Request code 4098 is matched again in onActivityResult to read the
						// spoken text.
						startActivityForResult(intent, 4098);
					}
				});

		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is consumed (returns true); other actions
				// return false so their default handling runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideKeyBoard();
					String tx = etSearch.getText().toString().trim();
					if (tx.length() == 0) {
						Toast.makeText(NaviTargetUI.this, "请输入目标地点名称",
								Toast.LENGTH_SHORT).show();
						return true;
					}
					openSearch(tx);
					return true;
				}

				return false;
			}
		});

		// 返回
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyBoard();
				finish();
			}
		});
	}

	public void showKeyBoard() {
		// Acts only when the search box has a window token; without one nothing happens.
		IBinder binder = etSearch.getWindowToken();
		if (binder != null) {
			InputMethodManager imm = (InputMethodManager) etSearch.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInputFromInputMethod(binder, 0);
		}
	}

	public void hideKeyBoard() {
		// Same token check as showKeyBoard; HIDE_NOT_ALWAYS hides the keyboard unless it was
		// forced open.
		IBinder binder = etSearch.getWindowToken();
		if (binder != null) {
			InputMethodManager imm = (InputMethodManager) etSearch.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(binder,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void openSearch(String tx) {
		// Rechecks for blank text because the voice result reaches here without the trim check the
		// typed paths make, and that text is sent untrimmed as the "word" extra.
		if (tx == null || tx.trim().length() == 0) {
			Toast.makeText(NaviTargetUI.this, "请输入目标地址名称",
					Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("word", tx);
		intent.setClass(NaviTargetUI.this, NaviSearchUI.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("navitarget", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request 4098 is handled: a non-null "data" string is shown in the box
		// and searched at once.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 4098:
				if (data != null && data.getExtras() != null) {
					String str = data.getExtras().getString("data");
					if (str != null) {
						etSearch.setText(str);
						openSearch(str);
					}
				}
				break;
			}
		}
	}

}
