/*
 * Inflates the settings layout and tags each clickable row or button with a number from 1 to 11,
 * so that a single external listener can tell them apart. Clicks on all of them except the shake
 * row pass through mOnClickListener to the listener given to setListClickListener, and they are
 * ignored until one is set. The shake row is handled here instead: it flips the stored shake flag,
 * tells ShakeService to start or stop, and updates its label, which Init also sets from the stored
 * flag.
 */
package talvevan.android.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import talvevan.android.service.ShakeService;

import talvevan.android.util.PersistenceDataUtil;

import ydx.android.R;

public class SettingView extends LinearLayout {
	OnClickListener listener;
	Activity act;

	public SettingView(Activity context) {
		super(context);
		act = context;
		Init();
	}

	/**
	 * mOnClickListener is already assigned at this point because field initializers run before the
	 * constructor body calls Init.
	 */
	public void Init() {
		View v = inflate(getContext(), R.layout.set_up, null);
		addView(v);
		LinearLayout layout01 = (LinearLayout) findViewById(R.id.layout01);
		layout01.setTag(1);
		layout01.setOnClickListener(mOnClickListener);

		LinearLayout layout02 = (LinearLayout) findViewById(R.id.layout02);
		layout02.setTag(2);
		layout02.setOnClickListener(mOnClickListener);

		LinearLayout layout03 = (LinearLayout) findViewById(R.id.layout03);
		layout03.setTag(3);
		layout03.setOnClickListener(mOnClickListener);

		LinearLayout layout04 = (LinearLayout) findViewById(R.id.layout04);
		layout04.setTag(4);
		layout04.setOnClickListener(mOnClickListener);

		LinearLayout layout05 = (LinearLayout) findViewById(R.id.layout05);
		layout05.setTag(5);
		layout05.setOnClickListener(mOnClickListener);

		LinearLayout layout06 = (LinearLayout) findViewById(R.id.layout06);
		layout06.setTag(6);
		layout06.setOnClickListener(mOnClickListener);

		LinearLayout layout07 = (LinearLayout) findViewById(R.id.layout07);
		layout07.setTag(7);
		// Row 7 keeps its tag but gets its own listener, so the external listener never sees its
		// clicks.
		layout07.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The flag is written first and then read back, so the service action and the
				// label both follow the new value: ACTION_SHAKE when it turns on and
				// ACTION_SHAKE_STOP when it turns off, each sent through startService.
				PersistenceDataUtil.setShake(act, !PersistenceDataUtil.isShake(act));
				if (PersistenceDataUtil.isShake(act)) {
					Intent intentShake = new Intent(act, ShakeService.class);
					intentShake.setAction("ACTION_SHAKE");
					act.startService(intentShake);
				} else {
					Intent intentShake = new Intent(act, ShakeService.class);
					intentShake.setAction("ACTION_SHAKE_STOP");
					act.startService(intentShake);
				}
				TextView shakeStye = (TextView) findViewById(R.id.shake_on_off);
				if (PersistenceDataUtil.isShake(act)) {
					shakeStye.setText("关闭摇晃");
				} else {
					shakeStye.setText("开启摇晃");
				}
			}
		});

		// The label offers the opposite action, reading "turn off shaking" while the flag is on
		// and "turn on shaking" while it is off.
		TextView shakeStye = (TextView) findViewById(R.id.shake_on_off);
		if (PersistenceDataUtil.isShake(act)) {
			shakeStye.setText("关闭摇晃");
		} else {
			shakeStye.setText("开启摇晃");
		}

		Button bt = (Button) findViewById(R.id.bt01);
		bt.setTag(8);
		bt.setOnClickListener(mOnClickListener);

		LinearLayout layout08 = (LinearLayout) findViewById(R.id.layout08);
		layout08.setTag(9);
		layout08.setOnClickListener(mOnClickListener);
		// This row keeps tag 9 and the shared listener but starts hidden.
		layout08.setVisibility(View.GONE);

		LinearLayout layout09 = (LinearLayout) findViewById(R.id.layout09);
		layout09.setTag(10);
		layout09.setOnClickListener(mOnClickListener);

		Button bt2 = (Button) findViewById(R.id.bt02);
		bt2.setTag(11);
		bt2.setOnClickListener(mOnClickListener);
	}

	public void setListClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no listener set, the click is dropped.
			if (listener != null) {
				listener.onClick(v);
			}
		}
	};
}
