/*
 * Screen that asks the user for a destination by voice or typing and passes the first recognized
 * or typed phrase to SemanticsUtil.navigation. Each start or new intent rebuilds the buttons,
 * speaks a prompt and starts speech recognition once the prompt stops. Typed text, the fixed value
 * "0" and recognition results all go through the same analysis. Empty or null results close the
 * screen. The activity is on the event bus from onCreate to onDestroy and forwards speech play
 * events to the inherited handler.
 */
package com.zenvinex.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvinex.util.MediaPlayerUtil;
import com.zenvinex.util.SemanticsUtil;
import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import talvevan.android.act.MainApplication;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.SpeekPlayEvent;

import ydx.android.R;

public class SpeakPlaceAct extends LightActivity {

	EditText ed;

	private Button item00;
	private Button item01;
	private Button item02;
	private Button item03;
	private Button item04;
	private Button item05;

	/**
	 * All six buttons and the text field share this listener, and every click first stops media
	 * playback. Views with no branch here (item03 to item05 and the text field) do nothing more.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MediaPlayerUtil.stop();
			ArrayList<String> datas = new ArrayList<String>();
			if (v == item00) {
				// Typed text is analysed only when it is non-empty, so pressing confirm with an
				// empty field leaves the screen open.
				if (ed.getText().toString().length() > 0) {
					datas.add(ed.getText().toString());
					resultAnalyse(datas);
				}
			} else if (v == item01) {
				// The fixed value "0" takes the same path as a spoken destination and reaches
				// navigation like any phrase.
				datas.add("0");
				resultAnalyse(datas);

			} else if (v == item02) {
				recognizer();
				// max_try goes down after every recognition start, whether it came from this
				// button or from the prompt callback.
				max_try--;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Paired with unregister in onDestroy, so the subscriber stays registered for the whole
		// activity lifetime.
		BusProvider.getInstance().register(this);
		super.onCreate(savedInstanceState);
		Init();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance runs the full setup again, so each new intent speaks the prompt and
		// restarts recognition.
		Init();
	}

	private void InitView() {
		ed = (EditText) findViewById(R.id.ed01);
		ed.setVisibility(View.VISIBLE);
		ed.setOnClickListener(mOnClickListener);
		title = (TextView) findViewById(R.id.title);
		item00 = (Button) findViewById(R.id.item00);
		item01 = (Button) findViewById(R.id.item01);
		item02 = (Button) findViewById(R.id.item02);
		item03 = (Button) findViewById(R.id.item03);
		item04 = (Button) findViewById(R.id.item04);
		item05 = (Button) findViewById(R.id.item05);

		title.setText("请输入您要达到的目的地");

		item00.setVisibility(View.VISIBLE);
		item00.setText("确定");
		item01.setVisibility(View.VISIBLE);
		item01.setText("驿道人工服务");
		item02.setVisibility(View.VISIBLE);
		item02.setText("语音说出目的地");

		item00.setOnClickListener(mOnClickListener);
		item01.setOnClickListener(mOnClickListener);
		item02.setOnClickListener(mOnClickListener);
		item03.setOnClickListener(mOnClickListener);
		item04.setOnClickListener(mOnClickListener);
		item05.setOnClickListener(mOnClickListener);
	}

	private void Init() {
		InitView();
		// Recognition starts only in the stop callback, after the prompt ends or fails (isError is
		// ignored), so listening never overlaps the prompt.
		SpeekUtil.getInstance(MainApplication.getInstance()).play("请说出目的地",
				new SpeekStateListener() {

					@Override
					public void stop(boolean isError) {
						showPlayLogo(false);
						recognizer();
						max_try--;

					}

					@Override
					public void start() {
						showPlayLogo(true);
					}
				});

	}

	private void recognizer() {
		showRecogLogo(true);
		SpeechRecogUtil.getInstance(MainApplication.getInstance()).recog(
				new SpeechRecogUtil.RecogListener() {

					@Override
					public void stop(ArrayList<String> datas) {
						showRecogLogo(false);

						// Results that arrive after the screen began closing are dropped, so a
						// late recognition cannot start navigation.
						if (!mSelfAct.isFinishing())
							resultAnalyse(datas);

					}
				});
	}

	private void resultAnalyse(ArrayList<String> datas) {
		success: {

			// A null list, an empty list or an empty first entry closes the screen without
			// speaking. For example, an empty recognition result just finishes.
			if (datas == null || datas.size() == 0
					|| datas.get(0) == null
					|| datas.get(0).length() == 0) {
				finish();
				break success;
			}

			if (datas.size() == 0) {

				if (max_try >= 0)
					SpeekUtil.getInstance(MainApplication.getInstance()).play(
							"抱歉，小易没听明白您说的话", new SpeekStateListener() {

								@Override
								public void stop(boolean isError) {
									showPlayLogo(false);
									finish();
								}

								@Override
								public void start() {
									showPlayLogo(true);
								}
							});
			} else {

				// Only the first candidate is used, and any other recognition alternatives are
				// ignored.
				SemanticsUtil.navigation(datas.get(0), false);
				break success;
			}

		}
	}

	@Override
	public void finish() {
		// Media, speech output and recognition audio are all stopped before closing, so none of
		// them continues after the screen goes away.
		MediaPlayerUtil.stop();
		SpeekUtil.getInstance(MainApplication.getInstance()).stop();
		SpeechRecogUtil.getInstance(MainApplication.getInstance())
				.stopAudio();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusProvider.getInstance().unregister(this);
	}

	@Subscribe
	public void onSpeekPlayEvent(SpeekPlayEvent event) {
		handleEvent(event);
	}

}
