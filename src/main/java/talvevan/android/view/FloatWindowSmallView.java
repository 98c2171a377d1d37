/*
 * Shows a small draggable floating widget through WindowManager, with two icons that open the
 * assistant or the speech feature. Each icon's own touch listener records which icon was pressed
 * in touchDown. The container's onTouch tracks raw screen coordinates and moves the window on each
 * MOVE. On UP or CANCEL it treats a press shorter than 400 ms, or one that ended where it began,
 * as a tap on the recorded icon. setParams must supply the window's layout params before any
 * touch, since every position update writes into them; showAnim and stopAnim animate the assistant
 * icon.
 */
package talvevan.android.view;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;

import ydx.android.R;

@SuppressLint("NewApi")
public class FloatWindowSmallView extends FrameLayout implements View.OnTouchListener
{
	private String TAG = FloatWindowSmallView.class.getSimpleName();

	private WindowManager windowManager;
	private ImageView iv_animview, iv_speek;


	private LinearLayout smallWindowLayout;
	private WindowManager.LayoutParams mParams;
	/**
	 * Size of small_window_layout taken from its XML layout params, published statically each time
	 * a view is constructed.
	 */
	public static int viewWidth;
	public static int viewHeight;
	private static int statusBarHeight;
	private float xInScreen;
	private float yInScreen;
	private float xDownInScreen;
	private float yDownInScreen;
	private float xInView;
	private float yInView;

	/**
	 * Set to true when a tap opens the assistant or speech feature; nothing in this class resets
	 * them.
	 */
	public static boolean FLOAT_ACTION = false;
	public static boolean FLOAT_SPEEK = false;
	/**
	 * 1 means the assistant icon was pressed, 2 the speech icon and -1 neither; it is reset after
	 * a tap is handled.
	 */
	private int touchDown = -1;

	long downT = 0;

	boolean bMove = false;

	public FloatWindowSmallView(Context context)
	{
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
		View smallWindowView = findViewById(R.id.small_window_layout);
		viewWidth = smallWindowView.getLayoutParams().width;
		viewHeight = smallWindowView.getLayoutParams().height;
		smallWindowView.setOnTouchListener(this);
		smallWindowView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Log.e(TAG, "view onClick");
				if (view == iv_animview)
				{
					Log.e(TAG, "view onClick iv_animview");
				}
				else if (view == iv_speek)
				{
					Log.e(TAG, "view onClick iv_speek");
				}
			}
		});

		iv_animview = (ImageView) findViewById(R.id.iv_assist);
		iv_speek = (ImageView) findViewById(R.id.iv_speek);

		// Both icon listeners return false, so they never consume the event.
		iv_animview.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
				{
					Log.e(TAG, "view touch down iv_animview");
					touchDown = 1;
				}
				return false;
			}
		});

		iv_speek.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
				{
					Log.e(TAG, "view touch down iv_speek");
					touchDown = 2;
				}
				return false;
			}
		});
	}

	/**
	 * xInView/yInView is the finger's offset inside the view, and the window is placed at the
	 * screen point minus that offset so it stays under the finger. E.g. a touch 20 px into the
	 * view at raw (300, 500) with a 50 px status bar gives window x 280 and y 430.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				Log.e(TAG, "ACTION_DOWN");
				downT = System.currentTimeMillis();
				bMove = false;
				xInView = event.getX();
				yInView = event.getY();
				xDownInScreen = event.getRawX();
				// Raw Y is measured from the top of the screen; subtracting the visible frame's
				// top keeps the down point and later move points in the same coordinates as the
				// window position.
				yDownInScreen = event.getRawY() - getStatusBarHeight();
				xInScreen = event.getRawX();
				yInScreen = event.getRawY() - getStatusBarHeight();
				break;
			case MotionEvent.ACTION_MOVE:
				Log.e(TAG, "ACTION_MOVE");
				bMove = true;
				xInScreen = event.getRawX();
				yInScreen = event.getRawY() - getStatusBarHeight();
				// 手指移动的时候更新小悬浮窗的位置
				updateViewPosition();
				break;
			// UP falls through to CANCEL, so both end the gesture the same way, including a final
			// position update.
			case MotionEvent.ACTION_UP:
				Log.e(TAG, "ACTION_UP");
			case MotionEvent.ACTION_CANCEL:
				updateViewPosition();
				// A press under 400 ms counts as a tap even if the finger moved. A longer press
				// counts only if it ended exactly where it went down, and after a longer drag
				// touchDown keeps its value.
				if (System.currentTimeMillis() - downT < 400)
				{
					if (touchDown == 1)
					{
						openAssist();
					}
					else if (touchDown == 2)
					{
						openSpeek();
					}
					touchDown = -1;
				}
				else
				{
					if (xDownInScreen == xInScreen && yDownInScreen == yInScreen)
					{
						if (touchDown == 1)
						{
							openAssist();
						}
						else if (touchDown == 2)
						{
							openSpeek();
						}
						touchDown = -1;
					}
				}
				break;

			default:
				break;
		}
		return false;
	}

	/**
	 * Both open methods set their flag, clear the UI through MainApplication and signal
	 * XWDataCenter's handler, with code 47 for the assistant and 48 for speech.
	 */
	private void openAssist()
	{
		FLOAT_ACTION = true;
		MainApplication.clearUI();
		XWDataCenter.XWMsghandle.sendEmptyMessage(47);
	}

	private void openSpeek()
	{
		FLOAT_SPEEK = true;
		MainApplication.clearUI();
		XWDataCenter.XWMsghandle.sendEmptyMessage(48);
	}

	/**
	 * Must be called before the first touch, because updateViewPosition writes into these params
	 * and passes them to updateViewLayout.
	 */
	public void setParams(WindowManager.LayoutParams params)
	{
		mParams = params;
	}

	/**
	 * 更新小悬浮窗在屏幕中的位置。
	 */
	private void updateViewPosition()
	{
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);
		windowManager.updateViewLayout(this, mParams);
		Log.e(TAG, "update:" + mParams.x + "," + mParams.y);
	}

	/**
	 * 用于获取状态栏的高度。
	 *
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight()
	{
		// The top of the visible display frame is used as the status bar height; it is read again
		// on every touch event and stored in the static field.
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;
		Log.e("window", "statusBarHeight >> " + statusBarHeight);
		return statusBarHeight;
	}

	/**
	 * The null checks let this run when no animation was started. Cancelling the animator and
	 * removing its listeners before dropping it stops the endless bob from continuing on the icon.
	 * The icon's image and background are then cleared.
	 */
	public void stopAnim()
	{
		if (animDrawable != null)
		{
			animDrawable.stop();
			animDrawable = null;
			System.gc();
		}

		if (anim_updown != null)
		{
			anim_updown.cancel();
			anim_updown.removeAllListeners();
			anim_updown = null;
		}

		iv_animview.setImageResource(0);
		iv_animview.setBackgroundResource(0);
	}

	AnimationDrawable animDrawable;
	ObjectAnimator anim_updown;

	/**
	 * stopAnim runs first, so repeated calls never stack animators. The frame animation is the
	 * background drawable, so the background must be set before getBackground is cast. The bob
	 * moves the icon 10 px up over 1 s and back, repeating until stopAnim.
	 */
	public void showAnim()
	{
		stopAnim();
		iv_animview.setBackgroundResource(R.drawable.anim_home_menu_xe);
		animDrawable = (AnimationDrawable) iv_animview.getBackground();
		animDrawable.start();


		anim_updown = ObjectAnimator.ofFloat(iv_animview, "translationY", 0.0F, -10.0F);
		anim_updown.setDuration(1000);
		anim_updown.setRepeatCount(ValueAnimator.INFINITE);
		anim_updown.setRepeatMode(ValueAnimator.REVERSE);
		anim_updown.start();
	}


	public static String getCurrentActivityName(Context context)
	{
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
		{
				Log.e("wid", "cur process:" + appProcess.processName);
		}

		return "";
	}

	public static void execCommand(String command) throws IOException {
		// 创建Runtime对象
		Runtime runtime = Runtime.getRuntime();
		Process proc = runtime.exec(new String[]{"/system/bin/top", "-n", "1"});
		InputStream inputstream = proc.getInputStream();
		InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
		BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
		String line = "";
		StringBuilder sb = new StringBuilder(line);
		while ((line = bufferedreader.readLine()) != null) {
			if (line == null || line.endsWith("com.baidu.BaiduMap")) {
				sb.append(line);
				break;
			}
		}
		Log.e("WID", "cur:" + sb.toString());
		try {
			if (proc.waitFor() != 0) {
				System.err.println("exit value = " + proc.exitValue());
			}
		} catch (InterruptedException e) {
			System.err.println(e);
		}
	}
}
