package talvevan.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import talvevan.android.ui.BaseUI;

import ydx.android.R;

/**
 * 网络电话界面：来电(tag "3")接听或挂断，呼出(tag "1"音频/"2"视频)时显示对方和状态
 */
public class FriendCall extends BaseUI implements View.OnClickListener {

	/** 拨号盘输入的号码(账号) */
	public static StringBuffer inputSB = new StringBuffer();

	public EditText numCall;
	public TextView callStatus;
	private View btn_answer;
	private String tag;

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2 && msg.obj != null) {
				callStatus.setText(msg.obj.toString());
				btn_answer.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_friendcall);

		numCall = (EditText) findViewById(R.id.numCall);
		callStatus = (TextView) findViewById(R.id.callStatus);
		btn_answer = findViewById(R.id.btn_answer);
		btn_answer.setOnClickListener(this);
		findViewById(R.id.btn_hangup).setOnClickListener(this);

		Intent intent = getIntent();
		String number = intent.getStringExtra("phone_number");
		int nodeId = intent.getIntExtra("NodeID", -1);
		if (number == null && nodeId >= 0 && XWDataCenter.xwDC != null
				&& XWDataCenter.xwDC.getFNInfoFromID(nodeId) != null) {
			number = XWDataCenter.xwDC.getFNInfoFromID(nodeId).getLogin_name();
		}
		if (number == null) {
			number = inputSB.toString();
		}
		numCall.setText(number);
		numCall.setSelection(number.length());

		tag = intent.getStringExtra("tag");
		if ("3".equals(tag)) {
			callStatus.setText(getResources().getString(R.string.alert_status_incoming));
			btn_answer.setVisibility(View.VISIBLE);
		} else {
			callStatus.setText("2".equals(tag) ? "视频呼叫中..." : "呼叫中...");
			btn_answer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_answer) {
			if (XWDataCenter.xwDC != null) {
				XWDataCenter.xwDC.startXWAudio();
				XWDataCenter.xwDC.netPhoneTime = System.currentTimeMillis();
			}
			callStatus.setText("通话中");
			btn_answer.setVisibility(View.GONE);
		} else if (v.getId() == R.id.btn_hangup) {
			phoneDown();
		}
	}

	/** 挂断并关闭界面(对方挂断时由消息 3 调用) */
	public void phoneDown() {
		if (XWDataCenter.xwDC != null) {
			XWDataCenter.xwDC.hangupNetPhone();
			XWDataCenter.xwDC.netPhoneTime = 0L;
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		phoneDown();
	}

}
