/*
 * Shows a Definition view in a focusable popup anchored to the bottom of the activity. It starts
 * at the full screen width and a quarter of the screen height, and deploy can resize it and change
 * the content background.
 */
package talvevan.android.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;

import talvevan.android.util.Util;

import ydx.android.R;

public class FriendCallWindow extends PopupWindow
{
	public Definition mEnterView;
	private Activity context;

	public FriendCallWindow(Activity context)
	{
		super(context);
		this.context = context;
		Init();
	}

	private void Init()
	{
		mEnterView = new Definition(context);

		setWidth(Util.getWidthPixels(context));
		setHeight(Util.getHeightPixels(context) / 4);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transblock));
		setFocusable(true);
		setAnimationStyle(R.style.GridAnimation);
		setContentView(mEnterView);

		update();
	}

	/**
	 * A background of -1 keeps the current content background; the new width and height apply the
	 * next time the popup is shown or updated.
	 */
	public void deploy(int width, int height, int background)
	{
		setWidth(width);
		setHeight(height);
		if (background != -1)
			mEnterView.mContent.setBackgroundResource(background);
	}

	public void setBackgroundColor(int background)
	{
		mEnterView.mContent.setBackgroundColor(background);
	}

	public void show()
	{
		// This overload needs the activity to contain R.id.friend_call_layout as its anchor;
		// show(int) lets the caller pick the anchor and skips the update call.
		showAtLocation((View) context.findViewById(R.id.friend_call_layout), Gravity.BOTTOM, 0, 0);
		update();
	}

	public void show(int id)
	{
		showAtLocation((View) context.findViewById(id), Gravity.BOTTOM, 0, 0);
	}

	public void addViewDefinition(View view)
	{
		mEnterView.addViewDefinition(view);
	}

	public interface EnterClickListener
	{
		void onClick(ArrayList<String> times, ArrayList<Boolean> datas, int pos);
	}


}
