package talvevan.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

import talvevan.android.XWNetPhone;
import talvevan.android.adapter.GuideViewAdapter;

import ydx.android.R;

/**
 * 首次运行(新版本)的引导页面，最后一页进入应用
 */
public class GuideUI extends BaseUI {

	private ViewPager viewPager;
	private GuideViewAdapter vpAdapter;
	private ArrayList<View> views;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_guide);

		initView();
	}

	private void initView() {
		LayoutInflater mLi = LayoutInflater.from(this);
		View view1 = mLi.inflate(R.layout.guide_view01, null);
		View view2 = mLi.inflate(R.layout.guide_view02, null);
		View view3 = mLi.inflate(R.layout.guide_view03, null);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		vpAdapter = new GuideViewAdapter(views);
		viewPager.setAdapter(vpAdapter);

		View.OnClickListener enter = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				enterApp();
			}
		};
		view1.findViewById(R.id.btn_skip).setOnClickListener(enter);
		view2.findViewById(R.id.btn_skip).setOnClickListener(enter);
		view3.findViewById(R.id.btn_skip).setOnClickListener(enter);
		view3.findViewById(R.id.btn_start).setOnClickListener(enter);
	}

	/** 版本号已记下，回到启动页完成初始化和登录，再进入首页 */
	private void enterApp() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), XWNetPhone.class);
		startActivity(intent);
		finish();
	}

}
