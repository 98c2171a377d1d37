package talvevan.android.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings screen flips a preference when a switch is touched and sets the switch back from it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushSlideSwitchViewTest {

    private static void touch(PushSlideSwitchView v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(t, t, action, x, 15, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void aTouchOrASlideAcrossSwitchesAndReportsButSetCheckedDoesNotReport() {
        PushSlideSwitchView sw = new PushSlideSwitchView(RuntimeEnvironment.getApplication());
        sw.layout(0, 0, 120, 30); // the thumb travels 90px
        final List<Boolean> reported = new ArrayList<>();
        sw.setOnChangeListener(new PushSlideSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChange(PushSlideSwitchView switchView, boolean isChecked) {
                reported.add(isChecked);
            }
        });

        sw.setChecked(true);
        sw.setChecked(false);
        assertEquals("[]", reported.toString());

        touch(sw, MotionEvent.ACTION_DOWN, 10);   // a tap
        touch(sw, MotionEvent.ACTION_UP, 10);
        touch(sw, MotionEvent.ACTION_DOWN, 110);  // slide the thumb from on to off
        touch(sw, MotionEvent.ACTION_MOVE, 10);
        touch(sw, MotionEvent.ACTION_UP, 10);
        touch(sw, MotionEvent.ACTION_DOWN, 10);   // a slide short of half way stays off
        touch(sw, MotionEvent.ACTION_MOVE, 40);
        touch(sw, MotionEvent.ACTION_UP, 40);
        assertEquals("[true, false]", reported.toString());
    }
}
