package talvevan.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 自动轮播的ViewPager：start()后每隔interval毫秒翻到下一页；手指按住时暂停，
 * 界面onPause时停、onResume时续；setAutoScrollDurationFactor放慢自动翻页的滑动动画。
 */
public class AutoScrollViewPager extends ViewPager {
    private long interval = 1500;
    private boolean started = false;
    private boolean running = false;
    private double autoScrollFactor = 1.0;
    private DurationScroller scroller;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                if (scroller != null) {
                    scroller.factor = autoScrollFactor;
                }
                setCurrentItem(getCurrentItem() + 1, true);
                if (scroller != null) {
                    scroller.factor = 1.0;
                }
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            scroller = new DurationScroller(context, (Interpolator) interpolator.get(null));
            field.set(this, scroller);
        } catch (Exception e) {
            scroller = null;
        }
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setAutoScrollDurationFactor(double factor) {
        this.autoScrollFactor = factor;
    }

    public void start() {
        started = true;
        resumeScroll();
    }

    public void onResume() {
        if (started) {
            resumeScroll();
        }
    }

    public void onPause() {
        running = false;
        handler.removeCallbacks(scrollTask);
    }

    private void resumeScroll() {
        handler.removeCallbacks(scrollTask);
        running = true;
        handler.postDelayed(scrollTask, interval);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (started) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                onPause();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                resumeScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private static class DurationScroller extends Scroller {
        double factor = 1.0;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
