/*
 * Shows a four-page swipeable guide. initView inflates one layout per page and wires each page's
 * skip button to close the activity; initData then attaches an adapter over a shared list, fills
 * that list and notifies the adapter. The list is handed to the adapter while still empty, so the
 * pages reach the pager only through the later adds and the change notification. A touch listener
 * records where a press starts on the last page and, on release, logs when x has dropped by more
 * than 80 pixels.
 */
package talvevan.android.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import talvevan.android.adapter.GuideViewAdapter;

import ydx.android.R;

/**
 * 商户功能介绍页面
 */
public class BizGuideUI extends BaseUI{

	//定义ViewPager对象
	private ViewPager viewPager;
	//定义ViewPager适配器
	private GuideViewAdapter vpAdapter;
	//定义一个ArrayList来存放View
	private ArrayList<View> views;
	
	//定义各个界面View对象
	private View view1, view2, view3, view4;
	/**
	 * X coordinate of the latest press on the last page; written only on ACTION_DOWN there and
	 * read on ACTION_UP.
	 */
	int lastX;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_bizguide);
		
		// initView must come first, because initData uses the pager, the adapter and the four page
		// views it creates.
		initView();
		initData();
	}
	
	
	private void initView(){
		// Each page is inflated once from its own layout, and the same View objects are kept for
		// the activity's lifetime.
		LayoutInflater mLi = LayoutInflater.from(this);
		view1 = mLi.inflate(R.layout.bizguide_view01, null);
		view2 = mLi.inflate(R.layout.bizguide_view02, null);
		view3 = mLi.inflate(R.layout.bizguide_view03, null);
		view4 = mLi.inflate(R.layout.bizguide_view04, null);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		
		views = new ArrayList<View>();
		vpAdapter = new GuideViewAdapter(views);
		
		// All four pages carry a btn_skip and each one just ends the activity, so the guide can be
		// left from any page.
		view1.findViewById(R.id.btn_skip).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();						
					}
				});
		view2.findViewById(R.id.btn_skip).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();						
					}
				});
		view3.findViewById(R.id.btn_skip).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();						
					}
				});
		view4.findViewById(R.id.btn_skip).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();						
					}
				});
	}
	
	private void initData(){
		
		// The adapter is attached while its list is still empty; the pages arrive through the adds
		// below.
		viewPager.setAdapter(vpAdapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		
		// Tells the pager that the list it was given empty now holds four pages.
		vpAdapter.notifyDataSetChanged();
        
        // 在最后一页记录按下位置，抬起时判断是否右移
        viewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.e("tag", "onTouchEvent");
				 switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		                // With four pages the last index is 4 - 1 = 3, so only a press on page 3
		                // records lastX.
		                if (viewPager.getCurrentItem() == viewPager.getAdapter()
		                        .getCount() - 1) {
		                    lastX = (int) event.getX();
		                }
		                break;
		            case MotionEvent.ACTION_UP:
		                // Example: a press at x=400 and release at x=300 gives 100, over 80, so
		                // the log fires; the page check repeats because lastX keeps an older value
		                // when the press began on another page.
		                float distance = lastX - event.getX();
		                if (distance > 80.0F && viewPager.getCurrentItem() == viewPager.getAdapter()
		                        .getCount() - 1) {
		                    Log.e("tag", "右移动");
		                }
		                break;
		            default:
		                break;
		        }
		        // Returning false leaves the event unconsumed, so the pager still performs the
		        // swipe itself.
		        return false;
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
	
	/**
	 * Every callback is empty, so page changes trigger nothing.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
	
}
