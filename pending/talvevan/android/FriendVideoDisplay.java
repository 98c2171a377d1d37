package talvevan.android;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import talvevan.android.ui.BaseUI;

import ydx.android.R;

/**
 * 视频通话界面(接通后)：挂断或对方挂断时结束
 */
public class FriendVideoDisplay extends BaseUI {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_friendvideo);

		((TextView) findViewById(R.id.callStatus)).setText("视频通话中");
		findViewById(R.id.btn_hangup).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopVideo();
			}
		});
	}

	public void stopVideo() {
		if (XWDataCenter.xwDC != null) {
			XWDataCenter.xwDC.hangupNetPhone();
			XWDataCenter.xwDC.netPhoneTime = 0L;
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		stopVideo();
	}

}
