/*
 * Shows a menu popup with five image buttons that all share one caller-supplied click listener, so
 * that listener must tell the buttons apart by view. The popup is a third of the display width,
 * wraps its content height, is focusable and closes when touched outside.
 */
package talvevan.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import ydx.android.R;

public class HomeMapPopupView extends PopupWindow
{

	private View mMenuView;

	@SuppressWarnings("deprecation")
	public HomeMapPopupView(Activity context, View.OnClickListener itemsOnClick)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.homemap_popdialog, null);
		int w = context.getWindowManager().getDefaultDisplay().getWidth();

		ImageView btn_save = (ImageView) mMenuView
				.findViewById(R.id.btn_save);
		ImageView btn_history = (ImageView) mMenuView
				.findViewById(R.id.btn_history);
		ImageView btn_share = (ImageView) mMenuView
				.findViewById(R.id.btn_share);
		ImageView btn_navimode = (ImageView) mMenuView
				.findViewById(R.id.btn_navimode);
		ImageView btn_sos = (ImageView) mMenuView
				.findViewById(R.id.btn_sos);

		btn_save.setOnClickListener(itemsOnClick);
		btn_history.setOnClickListener(itemsOnClick);
		btn_share.setOnClickListener(itemsOnClick);
		btn_navimode.setOnClickListener(itemsOnClick);
		btn_sos.setOnClickListener(itemsOnClick);
		setContentView(mMenuView);

		setWidth(w / 3);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		setOutsideTouchable(true);
		setFocusable(true);
		setAnimationStyle(R.style.popstyle);
		// A fully transparent ColorDrawable gives the popup a background without visible colour;
		// PopupWindow relies on a background to handle outside-touch dismissal.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);

		// A release above the top of pop_layout, on the inflated root's area around the menu,
		// dismisses the popup. E.g. with pop_layout's top at 40, a release at y 25 dismisses it
		// and one at y 60 does not. Returning true consumes every touch that reaches the root.
		mMenuView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height)
					{
						dismiss();
					}
				}
				return true;
			}
		});

	}
}
