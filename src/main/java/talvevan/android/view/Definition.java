/*
 * Provides a vertical container that fills its parent's width and holds one inner vertical
 * LinearLayout with the chat menu background colour. addViewDefinition stacks views inside that
 * inner layout, not in the outer one.
 */
package talvevan.android.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import ydx.android.R;

class Definition extends LinearLayout {

	LinearLayout mContent;
	
	public Definition(Context context) {
		super(context);
		Init();
	}
	
	private void Init()
	{
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		mContent = new LinearLayout(getContext());
		LinearLayout.LayoutParams callParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mContent.setLayoutParams(callParams);
		// 17 is Android's Gravity.CENTER value, which centres children both horizontally and
		// vertically.
		mContent.setGravity(17);
		mContent.setBackgroundColor(getResources().getColor(R.color.chat_menu_bg));
		mContent.setOrientation(LinearLayout.VERTICAL);
		addView(mContent);
	}
	
	
	/**
	 * 添加界面定义
	 * @param  view 定义的界面
	 */
	public void addViewDefinition(View view)
	{
		mContent.addView(view);
	}
	
}
