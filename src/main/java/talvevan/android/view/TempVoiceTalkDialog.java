/*
 * Shows a full-screen dialog that starts a voice recording to a chosen friend, spins an icon while
 * recording, and sends the recorded file through the owning chat screen when recording ends.
 * show() starts the spin and posts message 2. The handler then calls startWeiXinAudio. That
 * method's background task waits 1 second and polls the recorder every 100ms, then on the UI
 * thread swaps the spinner for a loading dialog and calls stopWeiXinAudio to send the file.
 * setTarget must be called before show(); otherwise the start fails, a toast appears and the
 * dialog closes.
 */
package talvevan.android.view;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.umeng.analytics.MobclickAgent;

import talvevan.android.FriendChatRecord;
import talvevan.android.FriendNodeInfo;
import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;

import ydx.android.R;

public class TempVoiceTalkDialog extends Dialog implements View.OnClickListener {

	/**
	 * The chat screen serves as the dialog's context and also performs sendFile for the recorded
	 * voice file.
	 */
	private FriendChatRecord context;
	private FriendNodeInfo fni;
	/**
	 * Created lazily by showProgressDg and set to null by closeProgressDg after it is dismissed.
	 */
	private LoadingDialog pg;

	private RelativeLayout rl_top;
	ImageView img_speaking, img_close;
	LayoutInflater inflater;
	ObjectAnimator operatingAnim;
	/**
	 * Holds the last rotation angle so a new spin starts from where the previous one stopped. For
	 * example, stopping at 90° makes the next run go from 90 to 450.
	 */
	float animatedValue;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the dialog, so its
	 * messages run on that thread.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				closeDg();
			} else if (msg.what == 2) {
				int i = startWeiXinAudio(fni);
				// -1 comes back when there is no target or data center, when the server status is
				// not 1, or when a recording was already running and has just been stopped.
				if (i == -1) {
					ToastUtil.getInstance(context).show("连接失败，稍后再发");
					closeDg();
				}
			}

		}
	};

	public TempVoiceTalkDialog(FriendChatRecord context) {
		super(context, R.style.InputDialogTheme);
		this.context = context;
		this.init();
	}

	public void setTarget(FriendNodeInfo fni) {
		this.fni = fni;
	}

	private void init() {
		inflater = LayoutInflater.from(this.getContext());
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.voicetalk_dialog_layout, null);
		rl_top = (RelativeLayout) layout.findViewById(R.id.rl_top);
		img_speaking = (ImageView) layout.findViewById(R.id.img_speaking);
		img_close = (ImageView) layout.findViewById(R.id.img_close);

		img_speaking.setOnClickListener(this);
		img_close.setOnClickListener(this);
		setContentView(layout);

		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp1 = dialogWindow.getAttributes();
		lp1.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp1.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp1);
		dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
		// 窗口背景透明
		dialogWindow.setBackgroundDrawableResource(R.color.transparent);

	}

	@Override
	public void show() {
		// super.show() runs first so the window is attached before its views are changed. Posting
		// message 2, rather than calling directly, starts the audio after show() returns.
		super.show();
		rl_top.setVisibility(View.VISIBLE);
		img_close.setVisibility(View.VISIBLE);
		startAnim();
		myHandler.sendEmptyMessage(2);
	}

	private void startAnim() {
		// A new animator is built on each call, rotating from the stored angle through one full
		// turn.
		operatingAnim = ObjectAnimator.ofFloat(img_speaking, "rotation",
				animatedValue, 360 + animatedValue);
		operatingAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				animatedValue = (Float) valueAnimator.getAnimatedValue();

			}
		});
		// One turn every 2000ms, repeated without end and with linear timing, gives a steady 180°
		// per second.
		operatingAnim.setDuration(2000);
		operatingAnim.setRepeatCount(ObjectAnimator.INFINITE);

		operatingAnim.setInterpolator(new LinearInterpolator());
		if (operatingAnim.isRunning() || operatingAnim.isStarted())
			operatingAnim.cancel();
		operatingAnim.start();
	}

	public int startWeiXinAudio(final FriendNodeInfo fni) {
		int iResult = -1;

		if (fni == null || XWDataCenter.xwDC == null)
			return iResult;

		// If a recording is already running, it is stopped and nothing new starts, so -1 is
		// returned.
		if (XWDataCenter.xwDC.xwAudioRecord != null
				&& XWDataCenter.xwDC.xwAudioRecord.isRecording) {
			XWDataCenter.xwDC.xwAudioRecord.stopAudioRecord();
		} else if (XWDataCenter.xwDC.iServerConnectStatus == 1) {
			// Logs an analytics event before the recording starts.
			MobclickAgent.onEvent(MainApplication.getInstance(), "login_5");
			XWDataCenter.xwDC.XWStartWeiXinAudio(fni.getLogin_name());
			// 等待录音结束后发送语音文件
			new AsyncTask<Object, Object, String>() {

				@Override
				protected String doInBackground(Object... params) {
					try {
						// The loop below exits as soon as isRecording is false, so its first check
						// happens only after this 1-second wait.
						Thread.sleep(1000);
					} catch (Exception ex) {
					}
					// Polls every 100ms. It also exits if the recorder object becomes null.
					while (XWDataCenter.xwDC.xwAudioRecord != null
							&& XWDataCenter.xwDC.xwAudioRecord.isRecording) {
						try {
							Thread.sleep(100);
						} catch (Exception ex) {
						}
					}

					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					// onPostExecute runs on the UI thread: the spinner is hidden and the loading
					// dialog shown before the file is fetched and sent.
					showProgressDg();
					stopWeiXinAudio();
				}
			}.execute("");
			// 1 means the recording has started and the send is now pending.
			iResult = 1;
		}
		return iResult;
	}

	public void stopWeiXinAudio() {
		// The recorded file path comes from the data center. An exception from sendFile is printed
		// and not passed on, and the loading dialog stays open until closeDg().
		String sFilePath = XWDataCenter.xwDC.XWStopWeiXinAudio();
		try {
			context.sendFile(sFilePath, "voice");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Both icons end the current voice operation through the application object.
		if (v == img_speaking) {
			MainApplication.getInstance().stopCurrentVoiceOper();
		} else if (v == img_close) {
			MainApplication.getInstance().stopCurrentVoiceOper();
		}
	}

	private void hideAnim() {
		stopAnim();
		rl_top.setVisibility(View.GONE);
		img_close.setVisibility(View.GONE);
	}

	private void stopAnim() {
		// The field is cleared only when the animator was running or started.
		if (operatingAnim != null
				&& (operatingAnim.isRunning() || operatingAnim.isStarted())) {
			operatingAnim.cancel();
			operatingAnim = null;
		}
	}

	/**
	 * Stops the spin, closes any loading dialog, and dismisses this dialog only if it is still
	 * showing.
	 */
	public void closeDg() {
		stopAnim();
		closeProgressDg();
		if (isShowing())
			dismiss();
	}

	private void showProgressDg() {
		hideAnim();
		if (pg == null) {
			// The loading dialog uses the chat screen as its context.
			pg = new LoadingDialog(context);
		}
		pg.setCancelable(true);
		pg.enableBackPress();
		pg.show();

	}

	private void closeProgressDg() {
		if (pg != null && pg.isShowing()) {
			pg.dismiss();
			// Cleared so the next showProgressDg builds a new loading dialog.
			pg = null;
		}
	}
}
