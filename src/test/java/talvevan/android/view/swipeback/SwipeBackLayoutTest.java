package talvevan.android.view.swipeback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import talvevan.android.base.BaseCompatActivity;

/** The list screens close when their content is dragged away from the screen edge (ChannelListBaseUI's inline use). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SwipeBackLayoutTest {

    public static class ListScreen extends BaseCompatActivity {
        SwipeBackActivityHelper mHelper;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
            mHelper = new SwipeBackActivityHelper(this);
            mHelper.onActivityCreate();
        }

        @Override
        protected void onPostCreate(Bundle savedInstanceState) {
            super.onPostCreate(savedInstanceState);
            mHelper.onPostCreate();
            mHelper.getSwipeBackLayout().setEdgeTrackingEnabled(11);
        }
    }

    private static long time;

    private static void touch(View decor, int action, float x) {
        time += 16;
        MotionEvent ev = MotionEvent.obtain(time, time, action, x, 200, 0);
        decor.dispatchTouchEvent(ev);
        ev.recycle();
    }

    private static ListScreen drag(float fromX, float toX) {
        ListScreen act = Robolectric.buildActivity(ListScreen.class).setup().get();
        View decor = act.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 320, 480);
        SwipeBackLayout layout = act.mHelper.getSwipeBackLayout();
        time = SystemClock.uptimeMillis();
        touch(decor, MotionEvent.ACTION_DOWN, fromX);
        for (int i = 1; i <= 10; i++) {
            touch(decor, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10);
        }
        touch(decor, MotionEvent.ACTION_UP, toX);
        for (int frame = 0; frame < 200 && !act.isFinishing(); frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            layout.computeScroll();
        }
        return act;
    }

    @Test
    public void aDragFromTheLeftEdgeFinishesTheScreenButOneFromTheMiddleDoesNot() {
        assertTrue(drag(3, 200).isFinishing());
        assertFalse(drag(150, 300).isFinishing());
    }

    @Test
    public void scrollToFinishActivitySlidesTheScreenOut() {
        ListScreen act = Robolectric.buildActivity(ListScreen.class).setup().get();
        View decor = act.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 320, 480);
        SwipeBackLayout layout = act.mHelper.getSwipeBackLayout();
        layout.scrollToFinishActivity();
        for (int frame = 0; frame < 200 && !act.isFinishing(); frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            layout.computeScroll();
        }
        assertTrue(act.isFinishing());
    }
}
