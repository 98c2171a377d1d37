package talvevan.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** WheelDialog confirms the item that the wheel stops on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WheelViewTest {

    private static void touch(WheelView v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(t, t, action, 50, y, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void theWheelStopsOnTheNearestItemAndNotPastTheEnds() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        assertNull(wheel.getSelected());
        wheel.layout(0, 0, 100, 250); // five rows of 50px
        wheel.setData(Arrays.asList("一", "二", "三", "四", "五"));
        assertEquals("三", wheel.getSelected());

        touch(wheel, MotionEvent.ACTION_DOWN, 125);
        touch(wheel, MotionEvent.ACTION_MOVE, 65);  // up by 60px: one row and a little
        touch(wheel, MotionEvent.ACTION_UP, 65);
        assertEquals("四", wheel.getSelected());

        touch(wheel, MotionEvent.ACTION_DOWN, 125);
        touch(wheel, MotionEvent.ACTION_MOVE, 150); // down by 25px: half a row, stays
        touch(wheel, MotionEvent.ACTION_UP, 150);
        assertEquals("四", wheel.getSelected());

        touch(wheel, MotionEvent.ACTION_DOWN, 0);
        touch(wheel, MotionEvent.ACTION_MOVE, 1000); // far down: stops on the first
        touch(wheel, MotionEvent.ACTION_UP, 1000);
        assertEquals("一", wheel.getSelected());
    }
}
