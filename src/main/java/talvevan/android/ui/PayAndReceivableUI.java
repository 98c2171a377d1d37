/*
 * Payments home screen that only routes to other screens: the top-right 账单 button opens
 * PayOrderListUI, the receive row opens ReceivableUI, the pay row opens CaptureActivity, and back
 * finishes this screen.
 */
package talvevan.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zbar.lib.CaptureActivity;

import talvevan.android.ui.base.SwipeBackBaseUI;

import ydx.android.R;

/**
 * 收付款首页
 * 
 * 
 */
public class PayAndReceivableUI extends SwipeBackBaseUI {

	private String TAG = PayAndReceivableUI.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		setContentView(R.layout.ui_pay_receivable);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * All listeners are set once here, and the screen holds no data of its own, so returning to it
	 * through the empty onResume needs no reload.
	 */
	private void initView() {
		TextView tv_right = (TextView) findViewById(R.id.tx_right);
		tv_right.setText("账单");
		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(baseAct, PayOrderListUI.class));
			}
		});

		// 返回
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("收付款");
		// 收款
		findViewById(R.id.rl_rec).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(baseAct, ReceivableUI.class));
			}
		});

		// 付款
		findViewById(R.id.rl_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(baseAct, CaptureActivity.class));
			}
		});
	}
}
