package talvevan.android.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * 悬浮助手小窗（FloatWindowSmallView）的创建、移除和动画，窗口通过WindowManager加在所有界面之上。
 */
public class MyWindowManager {
    private static FloatWindowSmallView smallWindow;
    private static WindowManager.LayoutParams smallWindowParams;
    private static WindowManager mWindowManager;

    /** 创建悬浮小窗，初始位置在屏幕右侧中间 */
    public static void createFloatWindonw(Context context) {
        WindowManager windowManager = getWindowManager(context);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        if (smallWindow == null) {
            smallWindow = new FloatWindowSmallView(context);
            if (smallWindowParams == null) {
                smallWindowParams = new WindowManager.LayoutParams();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {// 18即Android 4.3
                    smallWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                } else {
                    smallWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }
                smallWindowParams.format = PixelFormat.RGBA_8888;
                smallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
                smallWindowParams.width = FloatWindowSmallView.viewWidth;
                smallWindowParams.height = FloatWindowSmallView.viewHeight;
                smallWindowParams.x = dm.widthPixels - FloatWindowSmallView.viewWidth;
                smallWindowParams.y = dm.heightPixels / 2;
            }
            smallWindow.setParams(smallWindowParams);
            windowManager.addView(smallWindow, smallWindowParams);
        }
    }

    /** 移除悬浮小窗 */
    public static void removeFloatWindow(Context context) {
        if (smallWindow != null) {
            getWindowManager(context).removeView(smallWindow);
            smallWindow = null;
        }
    }

    public static void showAnim() {
        if (smallWindow != null) {
            smallWindow.showAnim();
        }
    }

    public static void stopAnim() {
        if (smallWindow != null) {
            smallWindow.stopAnim();
        }
    }

    private static WindowManager getWindowManager(Context context) {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }
}
