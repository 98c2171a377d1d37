/*
 * Shows the about screen: a back button that finishes the host activity, a fixed title, the app
 * version code shown as a dashed string, and four row layouts whose taps go to onClick, where one
 * row opens a web page and another starts a customer-service call.
 */
package talvevan.android.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import talvevan.android.act.MainApplication;
import talvevan.android.common.OperateUtil;
import talvevan.android.ui.base.SwipeBackBaseUI;

import ydx.android.R;

public class AboutUI extends SwipeBackBaseUI implements View.OnClickListener {
	private String TAG = AboutUI.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate");

		super.onCreate(savedInstanceState);		
		setContentView(R.layout.ui_about);

		initView();

	}



	protected void initView() {
		Log.e(TAG, "initView");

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

	private void setText() {
		// Splits the version code by position into the first four digits, the next two, then the
		// rest, so 12345678 is shown as 1234-56-78. A code with fewer than six digits makes
		// substring throw.
		String code=String.valueOf(MainApplication.getVerCode(baseAct));
		String year=code.substring(0,4);
		String month=code.substring(4,6);
		String day=code.substring(6, code.length());
		TextView tx = (TextView)findViewById(R.id.tx_code);
		String strText=year +"-"+month+"-"+day;
		tx.setText(strText);
	}

	protected void setViewListener() {		
		findViewById(R.id.layout01).setOnClickListener(this);
		findViewById(R.id.layout02).setOnClickListener(this);
		findViewById(R.id.layout03).setOnClickListener(this);
		findViewById(R.id.layout04).setOnClickListener(this);
	}	

	@Override
	public void onClick(View v) {		
		if (v.getId() == R.id.layout02){
			String url = "http://www.navapp.example";
			WebUI.openWeb(baseAct,url);
		}else if (v.getId() == R.id.layout03){
			OperateUtil.callCustomerServer(baseAct);
		}

	}



}
