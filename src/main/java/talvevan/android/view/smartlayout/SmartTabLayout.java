package talvevan.android.view.smartlayout;

import android.content.Context;
import android.util.AttributeSet;

import talvevan.android.view.PagerSlidingTabStrip;

/**
 * 导航目的地界面的标签栏：标题标签、点击切页、指示条随翻页滑动，
 * setOnPageChangeListener另外接收ViewPager的翻页事件（见PagerSlidingTabStrip）。
 */
public class SmartTabLayout extends PagerSlidingTabStrip {

    public SmartTabLayout(Context context) {
        super(context);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
