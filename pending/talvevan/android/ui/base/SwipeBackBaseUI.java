package talvevan.android.ui.base;

import android.os.Bundle;
import android.view.View;

import talvevan.android.ui.BaseUI;
import talvevan.android.view.swipeback.SwipeBackActivityBase;
import talvevan.android.view.swipeback.SwipeBackActivityHelper;
import talvevan.android.view.swipeback.SwipeBackLayout;
import talvevan.android.view.swipeback.Utils;

/**
 * 可滑动返回的界面基类：从左边缘向右拖动界面即返回上一界面。
 */
public class SwipeBackBaseUI extends BaseUI implements SwipeBackActivityBase {
    private SwipeBackActivityHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new SwipeBackActivityHelper(this);
        mHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v == null && mHelper != null)
            return mHelper.findViewById(id);
        return v;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        Utils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
