/*
 * Activity for an about page: a title, the version code shown as a date, and rows that open a help
 * web page in WebUI or call customer service through OperateUtil. onCreate only inflates
 * ui_bizdetail2 and does not call initView itself; initView sets up the back button and title and
 * then runs setText and setViewListener.
 */
package talvevan.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import talvevan.android.act.MainApplication;
import talvevan.android.common.OperateUtil;
import talvevan.android.ui.base.SwipeBackBaseUI;

import ydx.android.R;

public class TestUI extends SwipeBackBaseUI implements View.OnClickListener {

	private String TAG = TestUI.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_bizdetail2);
	}

	protected void initView() {
		Log.e(TAG, "initView");
		// The back button is made visible here and closes this activity when tapped.
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                baseAct.finish();
			}
		});
		TextView tx_title = (TextView) findViewById(R.id.title);
		tx_title.setVisibility(View.VISIBLE);
		tx_title.setText("关于e道伴侣");
		setText();
        setViewListener();

	}

	/**
	 * 将版本号按 年-月-日 格式显示
	 */
	private void setText() {
		// The version code needs at least six digits: the first four become the year, the next two
		// the month and the rest the day, e.g. 20190315 gives 2019-03-15. A shorter code makes
		// substring throw StringIndexOutOfBoundsException.
		String code = String.valueOf(MainApplication.getVerCode(baseAct));
		String year = code.substring(0, 4);
		String m = code.substring(4, 6);
		String d = code.substring(6, code.length());

		TextView tx = (TextView) findViewById(R.id.tx_code);
		
		String strText = year+"-"+m+"-"+d;
		
		tx.setText(strText);
	}
	
	/**
	 * All four rows send clicks to onClick, which acts only on layout02 and layout03.
	 */
	protected void setViewListener() {
		findViewById(R.id.layout01).setOnClickListener(this);
		findViewById(R.id.layout02).setOnClickListener(this);
		findViewById(R.id.layout03).setOnClickListener(this);
		findViewById(R.id.layout04).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout02) {
			// The address is passed to WebUI under the extra key WEB_KEY_URL.
			String url = "http://www.vendor.example";
			Intent intent_help = new Intent(baseAct, WebUI.class);
			intent_help.putExtra("WEB_KEY_URL", url);
			startActivity(intent_help);
		} else if (v.getId() == R.id.layout03) {
			// Hands the customer service call to OperateUtil with this activity as context.
			OperateUtil.callCustomerServer(baseAct);
		}
	}

}
