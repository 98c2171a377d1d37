package talvevan.android.view;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import talvevan.android.view.smartlayout.SmartTabLayout;

/** The bill list and the navigation target screen switch pages by their tab strips; NaviTargetUI also listens to page changes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PagerSlidingTabStripTest {

    @Test
    public void oneTabPerPageTitleATapTurnsToItsPageAndPageChangesReachTheListener() {
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        final String[] titles = {"导航历史", "收藏地址"};
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = new View(container.getContext());
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        SmartTabLayout tabs = new SmartTabLayout(RuntimeEnvironment.getApplication());
        tabs.setViewPager(pager);
        final List<Integer> selected = new ArrayList<>();
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });

        LinearLayout strip = (LinearLayout) tabs.getChildAt(0);
        assertEquals(2, strip.getChildCount());
        assertEquals("收藏地址", ((TextView) strip.getChildAt(1)).getText().toString());

        strip.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("[1]", selected.toString());
    }
}
