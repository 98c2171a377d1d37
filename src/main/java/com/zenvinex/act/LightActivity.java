/*
 * Hosts the voice-assistant screen. It inflates the layout returned by providelayoutId, wires the
 * more and close buttons, and switches an icon between a speaking and a recording animation.
 * handleEvent routes each SpeekPlayEvent by its cmd value: it finishes the screen, starts one of
 * the animations, calls reNewLightHandler, or writes the content into title. When paused it drops
 * the speech listeners, stops the current voice operation and finishes. bIsDestroy, set in
 * onDestroy, makes later events be ignored.
 */
package com.zenvinex.act;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.SpeekUtil;

import talvevan.android.act.BaseActivity;
import talvevan.android.act.MainApplication;
import talvevan.android.bus.event.SpeekPlayEvent;
import talvevan.android.ui.MoreCommandUI;
import talvevan.android.util.LocalAnalyzeUtil;

import ydx.android.R;

public class LightActivity extends BaseActivity {
	/**
	 * Subclasses override this to pick their layout. onCreate uses it before initView, so whatever
	 * layout is returned must contain img_anim, iv_more and iv_close, or setOnClickListener fails
	 * on a null view.
	 */
	protected int providelayoutId() {
		return R.layout.navigation_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(providelayoutId());

		// Each creation of this screen or a subclass stores a new random key in the shared static
		// CUR_TLKEY.
		LocalAnalyzeUtil.CUR_TLKEY = LocalAnalyzeUtil.getRandomKey();

		initView();

		// Paired with removeNavigationAct in onDestroy; the two calls must stay matched.
		MainApplication.getInstance().addNavigationAct(this);

	}

	public TextView title;// 文字显示
	public ImageView imgAnim;// 图标动画

	private void initView() {
		imgAnim = (ImageView) findViewById(R.id.img_anim); // 动画ImageView

		// 查询
		findViewById(R.id.iv_more).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The command list replaces this screen, which finishes instead of staying
						// underneath it.
						startActivity(new Intent(mSelfAct, MoreCommandUI.class));
						finish();
					}
				});
		// 关闭按钮
		findViewById(R.id.iv_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stays false until the next onResume; RobotCallAct reads it before replaying its prompt
		// or starting recognition.
		bIsFront = false;
		// Listeners on the shared speech singletons are cleared first, so no playback or
		// recognition callback reaches a paused screen.
		SpeekUtil.getInstance(MainApplication.getInstance()).clearListener();
		SpeechRecogUtil.getInstance(MainApplication.getInstance())
				.clearListener();

		MainApplication.getInstance().stopCurrentVoiceOper();

		// A paused instance is closed rather than kept. The isFinishing check skips a second
		// finish when the pause was itself caused by finishing.
		if (!isFinishing()) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		bIsFront = true;
	}

	/**
	 * Only true has an effect; false leaves the current animation as it is. Any earlier animation
	 * is stopped and released before the speaking animation is set and started. showRecogLogo does
	 * the same with the recording animation, so the two never run at once.
	 */
	public void showPlayLogo(boolean isPlay) {
		if (isPlay) {
			if (animDrawable != null) {
				animDrawable.stop();
				animDrawable = null;
				System.gc();
			}
			imgAnim.setBackgroundResource(R.drawable.anim_speaking);
			animDrawable = (AnimationDrawable) imgAnim.getBackground();
			animDrawable.start();
		}
	}

	/**
	 * Shared by both logo methods and onDestroy; null until an animation starts and again after
	 * onDestroy.
	 */
	AnimationDrawable animDrawable;

	public void showRecogLogo(boolean isRecog) {
		if (isRecog) {
			if (animDrawable != null) {
				animDrawable.stop();
				animDrawable = null;
				System.gc();
			}
			imgAnim.setBackgroundResource(R.drawable.anim_recording);
			animDrawable = (AnimationDrawable) imgAnim.getBackground();
			animDrawable.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before cleanup so every handleEvent override returns at once for events that arrive
		// late.
		bIsDestroy = true;
		if (animDrawable != null) {
			animDrawable.stop();
			animDrawable = null;
			System.gc();
		}
		MainApplication.getInstance().removeNavigationAct(this);
	}

	// /////////////事件处理///////////////
	protected void handleEvent(SpeekPlayEvent event) {
		if (bIsDestroy) {
			return;
		}
		if (event != null && event.bean != null) {

			// Example: cmd 2 starts the recording animation, 1 the speaking one, 3 calls
			// reNewLightHandler and -1 finishes. Any other value, such as 0, writes the content
			// into title.
			int cmd = event.bean.getCmd();
			if (cmd == -1) {
				mSelfAct.finish();
			} else {
				if (cmd == 2) {
					showRecogLogo(true);
				} else {
					if (cmd == 1) {
						showPlayLogo(true);
					} else if (cmd == 3) {
						reNewLightHandler();
					} else {
						String content = event.bean.getContent();
						Log.e("", "content:" + content);
						title.setText(content);
					}
				}
			}
		}
	}
}
