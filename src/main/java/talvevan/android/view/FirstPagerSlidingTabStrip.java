package talvevan.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 首页底部的标签栏：适配器实现IconAndTextTabProvider时，每个标签是图标加标题。
 */
public class FirstPagerSlidingTabStrip extends PagerSlidingTabStrip {

    public interface IconAndTextTabProvider {
        int getPageIconResId(int position);
    }

    public FirstPagerSlidingTabStrip(Context context) {
        super(context);
    }

    public FirstPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createTab(int position) {
        if (!(pager.getAdapter() instanceof IconAndTextTabProvider)) {
            return super.createTab(position);
        }
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(((IconAndTextTabProvider) pager.getAdapter()).getPageIconResId(position));
        tab.addView(icon);
        TextView text = new TextView(getContext());
        text.setText(pager.getAdapter().getPageTitle(position));
        text.setGravity(Gravity.CENTER);
        text.setSingleLine();
        tab.addView(text);
        return tab;
    }

    public void setDividerColorResource(int resId) {
        this.dividerColor = getResources().getColor(resId);
        invalidate();
    }
}
