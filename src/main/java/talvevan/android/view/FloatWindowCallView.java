/*
 * Shows a full-screen overlay for an incoming call, reads the caller aloud, listens for a spoken
 * reply and then answers, rejects or hangs up the call. There is one static instance: createWindow
 * creates and attaches it, and removeWindow detaches it and resets the statics. The constructor
 * builds the prompt from CallOperateUtil's static caller fields, clears those fields and starts
 * doWork. doWork plays the prompt through SpeekUtil and then runs SpeechRecogUtil, which hands its
 * result to handleRecog. handleRecog either acts on the call and removes the window or reschedules
 * workRunnable to ask again, for at most three prompts while the phone is ringing.
 */
package talvevan.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zenvinex.util.SemanticsUtil;
import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;

import java.util.ArrayList;
import java.util.List;

import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.adapter.RobotMsgListAdapter;
import talvevan.android.bean.SpeekPlayBean;
import talvevan.android.util.CallOperateUtil;
import talvevan.android.util.NumberUtil;
import talvevan.android.util.SystemUtil;

import ydx.android.R;

@SuppressLint("NewApi")
public class FloatWindowCallView extends FrameLayout {
	private String TAG = FloatWindowCallView.class.getSimpleName();
	/**
	 * Static window state shared by createWindow and removeWindow; removeWindow nulls all of it,
	 * so the next createWindow builds fresh layout params.
	 */
	private static WindowManager mWindowManager = null;
	private static WindowManager.LayoutParams mParams = null;

	/**
	 * The single overlay instance; non-null means the window is attached, and workRunnable, the
	 * playback callback and handleRecog check it so that nothing continues after removeWindow.
	 */
	private static FloatWindowCallView callView = null;
	protected ListView listView;
	protected RobotMsgListAdapter msgListAdapter;
	/**
	 * Backs msgListAdapter; refreshData appends to it or edits entries in place and then notifies
	 * the adapter.
	 */
	protected List<SpeekPlayBean> listData = new ArrayList<SpeekPlayBean>();

	/**
	 * playText is spoken, with digits converted by NumberUtil.numberToWord, while showText is
	 * displayed; both are built once in Init.
	 */
	private String playText;
	private String showText;

	public static boolean isWindowShow() {
		return callView == null ? false : true;
	}

	/**
	 * Inflation must come before initView, which looks up the list, and Init must come last
	 * because it appends the first message through the adapter that initView creates.
	 */
	public FloatWindowCallView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.ui_robotmain, this);
		initView();
		Init();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.lv_friends);
		msgListAdapter = new RobotMsgListAdapter(getContext(), listData);
		listView.setAdapter(msgListAdapter);
		listView.setSelection(msgListAdapter.getCount() - 1);
	}

	/**
	 * A bean with comeType 0 is always appended. Any other comeType is matched by getNo() against
	 * existing rows: the first match takes the new content, otherwise the bean is appended. Null
	 * beans are ignored. E.g. two beans with no 5 and comeType 1 produce one row showing the
	 * second bean's text.
	 */
	public void refreshData(SpeekPlayBean bean) {
		if (bean != null) {
			String content = bean.getContent();
			Log.e("", "content:" + content);
			if (bean.getComeType() == 0) {
				listData.add(bean);
				updateListView();
			} else {

				SpeekPlayBean tBean = null;
				if (listData.size() > 0) {
					for (SpeekPlayBean b : listData) {
						if (b.getNo() == bean.getNo()) {
							tBean = b;
							break;
						}
					}
					if (tBean != null) {
						tBean.setContent(bean.getContent());
					} else {
						listData.add(bean);
					}
				} else {
					listData.add(bean);
				}
				updateListView();
			}
		}

	}

	/**
	 * setSelectionFromTop with offset 0 places the newest row at the top edge of the list after
	 * every change.
	 */
	private void updateListView() {
		msgListAdapter.notifyDataSetChanged();
		if (listData.size() > 0) {
			listView.setSelectionFromTop(listData.size() - 1, 0);
		}
	}

	public static FloatWindowCallView getCallView() {
		return callView;
	}

	/**
	 * Does nothing while a window exists, so repeated calls keep a single overlay. Params left
	 * from an earlier window are reused; otherwise a full-screen, non-focusable overlay is
	 * configured, and FLAG_NOT_TOUCH_MODAL passes touches outside it to the windows below.
	 */
	public static void createWindow(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		if (callView == null) {
			callView = new FloatWindowCallView(context);
			if (mParams == null) {
				mParams = new WindowManager.LayoutParams();
				if (SystemUtil.getSDKLv() > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {// 18:Android 4.3
					mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
				} else {
					mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				}
				mParams.format = PixelFormat.RGBA_8888;
				mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				mParams.gravity = Gravity.CENTER;
				mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
				mParams.x = 0;
				mParams.y = 0;
			}
			windowManager.addView(callView, mParams);
		}

	}

	/**
	 * finish runs before the view is detached so the ringer is unmuted and pending retries are
	 * cancelled. The statics are reset even when no window existed, so isWindowShow reports false
	 * and createWindow can start over.
	 */
	public static void removeWindow(Context context) {
		if (callView != null) {
			callView.finish();
			if (mWindowManager == null) {
				mWindowManager = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
			}
			mWindowManager.removeView(callView);

		}
		mWindowManager = null;
		callView = null;
		mParams = null;
	}

	/**
	 * Called from removeWindow; it undoes the mute that doWork sets and drops any queued
	 * workRunnable. It then posts message 52 to XWDataCenter's handler after 2 s.
	 */
	public void finish() {
		MainApplication.getInstance().setRingerMute(false);
		mHandler.removeCallbacks(workRunnable);
		XWDataCenter.XWMsghandle.sendEmptyMessageDelayed(52, 2000);
	}

	private Handler mHandler = new Handler();

	/**
	 * A null or empty name becomes "", so the prompt reads "来自号码：123,是否【接听】" for number 123 with
	 * no name. The caller fields are cleared afterwards, so each call's data is used only once.
	 */
	private void Init() {
		String name = CallOperateUtil.NAME;
		String income_number = CallOperateUtil.INCOME_NUMBER;
		if (TextUtils.isEmpty(name))
			name = "";
		playText = "来自" + NumberUtil.numberToWord(name) + "号码："
				+ NumberUtil.numberToWord(income_number) + ",是否【接听】";
		showText = "来自" + name + "号码：" + income_number + ",是否【接听】";

		SpeekPlayBean bean = new SpeekPlayBean();
		bean.setContent(showText);
		refreshData(bean);
		doWork();

		CallOperateUtil.NAME = null;
		CallOperateUtil.INCOME_NUMBER = null;
		CallOperateUtil.TYPE = 0;
	}

	/**
	 * Prompts left: 3, 2 and 1 each allow one play, and the fourth doWork finds 0 and closes the
	 * window.
	 */
	private int count = 3;
	/**
	 * Retry step that handleRecog schedules; the callView check stops a retry that fires after the
	 * window was removed.
	 */
	private Runnable workRunnable = new Runnable() {

		@Override
		public void run() {
			if (callView != null) {
				doWork();
			}
		}
	};

	/**
	 * If the phone is no longer ringing, the window is removed through a posted runnable and
	 * nothing is played. Otherwise one prompt is used. When playback stops and the window still
	 * exists, recognition starts whether or not playback reported an error, and its result goes to
	 * handleRecog.
	 */
	private void doWork() {
		MainApplication.getInstance().setRingerMute(true);
		if (MainApplication.phone_state != TelephonyManager.CALL_STATE_RINGING) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					removeWindow(getContext());
				}
			});
			return;
		}

		Log.e("robot", "robot" + playText);
		if (count > 0) {
			count--;
			// 开始播放提示音
			SpeekUtil.getInstance(MainApplication.getInstance()).play(playText,
					new SpeekStateListener() {
						@Override
						public void stop(boolean isError) {
							if (callView != null) {
								// 开始语音识别
								SpeechRecogUtil.getInstance(
										MainApplication.getInstance()).recog(
										new SpeechRecogUtil.RecogListener() {

											@Override
											public void stop(
													ArrayList<String> result) {
												handleRecog(result);
											}
										});

							}
						}

						@Override
						public void start() {

						}

					}, 1, showText, true);
		} else {
			removeWindow(getContext());
		}
	}

	/**
	 * Only the first result is checked for exit words. Empty results, and replies that match no
	 * command, cancel any queued retry and queue a single new one 3 s later. Exit words (goodbye,
	 * bye, exit, close, stop, cancel, end) reject the call. Yes or off-hook commands answer it and
	 * remove the window 1 s later, and cancel or hang-up commands hang up. The exit words are
	 * tested first, so a reply containing 取消 rejects the call before commandCancel is consulted.
	 */
	private void handleRecog(ArrayList<String> datas) {
		if (callView == null)
			return;

		if (datas == null || datas.size() == 0 || datas.get(0) == null
				|| datas.get(0).length() == 0) {
			mHandler.removeCallbacks(workRunnable);
			mHandler.postDelayed(workRunnable, 3000);
			return;
		}

		if (datas.size() > 0) {

			String msg = datas.get(0);
			if (msg == null) {
				mHandler.removeCallbacks(workRunnable);
				mHandler.postDelayed(workRunnable, 3000);
			} else if (msg.contains("再见") || msg.toLowerCase().contains("bye")
					|| msg.contains("拜拜") || msg.contains("退出")
					|| msg.contains("关闭") || msg.contains("停止")
					|| msg.contains("取消") || msg.contains("结束")) {
				MainApplication.getInstance().RefuseCall();

				removeWindow(getContext());
			} else if (SemanticsUtil.commandYES(datas)
					|| SemanticsUtil.commandOFFHOOK(datas)) {

				MainApplication.getInstance().autoAnswerPhone();

				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						removeWindow(getContext());
					}
				}, 1000);

			} else if (SemanticsUtil.commandCancel(datas)
					|| SemanticsUtil.commandHangUp(datas)) {
				MainApplication.getInstance().voiceHangUpCall();
				XWDataCenter.XWMsghandle.sendEmptyMessageDelayed(52, 1000);
				removeWindow(getContext());
			} else {
				mHandler.removeCallbacks(workRunnable);
				mHandler.postDelayed(workRunnable, 3000);
			}
		}

	}
}
