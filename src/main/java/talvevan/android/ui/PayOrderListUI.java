/*
 * Bill list screen with two swipeable pages, one per entry in titles, each a PayOrderPageFgm for
 * its position, under a PagerSlidingTabStrip. initView sets the title and back button.
 * initPageView then styles the strip, gives the pager its adapter and links the strip to the
 * pager.
 */
package talvevan.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import talvevan.android.fragment.PayOrderPageFgm;
import talvevan.android.view.PagerSlidingTabStrip;

import ydx.android.R;

/***
 * 账单
 * 
 */
public class PayOrderListUI extends BaseUI {
	private MyPagerAdapter pageAdapter;
	private ViewPager pageViewPager;
	private PagerSlidingTabStrip pageIndicator;

	/**
	 * Read by MyPagerAdapter for both tab labels and page count, so adding a title adds a page
	 * whose position is passed to PayOrderPageFgm.newInstance.
	 */
	public String[] titles = new String[] { "支付账单", "收款账单" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_payorderlist);
		initView();
		initPageView();
	}

	private void initPageView() {
		pageIndicator = (PagerSlidingTabStrip) findViewById(R.id.page_indicator);
		pageViewPager = (ViewPager) findViewById(R.id.page_content);
		pageIndicator.setShouldExpand(true);
		pageIndicator.setIndicatorColorResource(R.color.holo_blue_light);
		pageIndicator.setTextColorResource(R.color.page_indicator_text_color);
		pageIndicator.setBackgroundResource(R.color.white);
		pageIndicator.setUnderlineColorResource(R.color.divider_color);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Indicator height is 2 density-independent pixels converted to device pixels: density 3.0
		// gives 6 px, and the int cast truncates, so density 1.75 gives 3.
		pageIndicator.setIndicatorHeight((int) (2 * dm.density));

		pageAdapter = new MyPagerAdapter(getSupportFragmentManager());
		pageViewPager.setAdapter(pageAdapter);
		pageIndicator.setViewPager(pageViewPager);
	}

	/**
	 * Indexes titles directly, so positions run from 0 to titles.length - 1.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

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
			return PayOrderPageFgm.newInstance(position);
		}

	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("账单");
		// 返回
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				baseAct.finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
