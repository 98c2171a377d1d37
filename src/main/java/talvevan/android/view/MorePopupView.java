/*
 * Pops up a menu of five action rows that all share one click listener. The menu is half the
 * screen width plus 50 px, focusable, with a transparent window background. A touch handler on the
 * root closes the popup when a release lands above the top of pop_layout.
 */
package talvevan.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import ydx.android.R;

public class MorePopupView extends PopupWindow {

    private View mMenuView;

    public MorePopupView(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       
        mMenuView = inflater.inflate(R.layout.morepopdialog, null);
        // The width is in pixels, so on a 1080 px screen the popup is 1080/2+50 = 590 px wide.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        View linear = mMenuView.findViewById(R.id.ll_sendwc);
        linear.setOnClickListener(itemsOnClick);
        linear = mMenuView.findViewById(R.id.ll_sendcircle);
        linear.setOnClickListener(itemsOnClick);
        linear = mMenuView.findViewById(R.id.ll_sendqq);
        linear.setOnClickListener(itemsOnClick);
        linear = mMenuView.findViewById(R.id.ll_copyurl);
        linear.setOnClickListener(itemsOnClick);
        linear = mMenuView.findViewById(R.id.ll_openbrowser);
        linear.setOnClickListener(itemsOnClick);
       

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(w/2+50);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获得焦点
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                // y is measured from the root's top, so a release in the area above pop_layout
                // dismisses the popup.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                    	dismiss();
                    }
                }
                // The root consumes every touch it receives; the rows handle their own clicks
                // through their listeners.
                return true;
            }
        });

    }

}
