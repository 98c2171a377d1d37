package talvevan.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ydx.android.R;

/**
 * 支付结果：PayUI 在订单已支付后打开
 */
public class PayResultUI extends BaseUI implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_payresult);

		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("支付结果");
		findViewById(R.id.btn_done).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

}
