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

/** The friend lists jump to the section of the letter under the finger of the index bar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LetterBarTest {

    private static void touch(LetterBar bar, int action, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(t, t, action, 10, y, 0);
        bar.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void reportsTheLetterUnderTheFingerAndConfirmsItOnRelease() {
        LetterBar bar = new LetterBar(RuntimeEnvironment.getApplication());
        bar.layout(0, 0, 30, 270); // 27 rows of 10px: '#', A..Z
        final List<String> calls = new ArrayList<>();
        bar.setOnLetterSelectListener(new LetterBar.OnLetterSelectListener() {
            @Override
            public void onLetterSelect(int position, String letter, boolean confirmed) {
                calls.add(position + letter + confirmed);
            }
        });

        touch(bar, MotionEvent.ACTION_DOWN, 5);    // '#'
        touch(bar, MotionEvent.ACTION_MOVE, 15);   // A
        touch(bar, MotionEvent.ACTION_MOVE, 18);   // still A: not reported again
        touch(bar, MotionEvent.ACTION_MOVE, 265);  // Z
        touch(bar, MotionEvent.ACTION_MOVE, 400);  // below the bar: stays on Z
        touch(bar, MotionEvent.ACTION_UP, 400);

        // positions are the keys of IndexEroadsContactAdapter.getSectionPosition: '#'=0, A=1 .. Z=26
        assertEquals("[0#false, 1Afalse, 26Zfalse, 26Ztrue]", calls.toString());
    }
}
