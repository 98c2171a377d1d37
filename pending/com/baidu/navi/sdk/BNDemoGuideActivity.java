package com.baidu.navi.sdk;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;

import talvevan.android.ui.BaseUI;

import ydx.android.R;

/**
 * 导航引导界面：算路成功后由 BNDemoMainActivity 打开，结束导航时经 BNRouteGuideManager 退出
 */
public class BNDemoGuideActivity extends BaseUI {

	private BNRoutePlanNode mBNRoutePlanNode = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BNDemoMainActivity.activityList.add(this);
		setContentView(R.layout.ui_naviguide);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mBNRoutePlanNode = (BNRoutePlanNode) bundle.getSerializable(BNDemoMainActivity.ROUTE_PLAN_NODE);
		}

		((TextView) findViewById(R.id.title)).setText("导航中");
		((TextView) findViewById(R.id.tx_address)).setText(BNDemoMainActivity.Address == null ? ""
				: BNDemoMainActivity.Address);
		findViewById(R.id.btn_stop).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BNDemoMainActivity.stopBaiDuNavi();
			}
		});
	}

	@Override
	public void onBackPressed() {
		BNDemoMainActivity.stopBaiDuNavi();
	}

	@Override
	protected void onDestroy() {
		BNDemoMainActivity.activityList.remove(this);
		super.onDestroy();
	}

}
