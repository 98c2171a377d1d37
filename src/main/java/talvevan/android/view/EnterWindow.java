/*
 * A dialog holding a form that callers assemble with add calls. A title goes in a top strip;
 * fields, labels, check boxes and radio groups go in a content strip; button rows go in a bottom
 * strip. Each content child is tagged with its kind. getEditText, getTextView and the button
 * handler find inputs again by walking those children in order. A button press gathers every
 * field's current value and passes them, with the button's index, to an EnterClickListener.
 * setStyle must come before the add calls, because style is read only when each widget is made.
 */
package talvevan.android.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import talvevan.android.util.Util;

public class EnterWindow extends Dialog
{
	private Context context;
	/**
	 * Screen width in pixels; the inner EnterView also uses it to size buttons.
	 */
	private int width;
	public EnterView mEnterView;
	public EnterWindow(Context context) {
		super(context);
		this.context=context;
		Init();
	}

	/**
	 * requestWindowFeature has to run before setContentView, which Android requires before content
	 * is added. The content is 82% of screen width: 480 px gives 393 px.
	 */
	private void Init()
	{
		
		this.setCanceledOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		width=Util.getWidthPixels(context);
		mEnterView=new EnterView(context);
		mEnterView.setLayoutParams(new LinearLayout.LayoutParams((int)(width*0.55),LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(mEnterView, new LinearLayout.LayoutParams((int)(width*0.82),LinearLayout.LayoutParams.WRAP_CONTENT));
	}
		
	public void setStyle(int style)
	{
		mEnterView.setStyle(style);
	}
	public void addTitle(String mText)
	{
		mEnterView.addTitle(mText);
	}
	public void addEditText(String mHeader, String mHint, String mText, boolean isPassword)
	{
		mEnterView.addEditText(mHeader, mHint, mText, isPassword);
	}
	
	public void addTextView(String mText)
	{
		mEnterView.addTextView(mText);
	}
	
	public void addCheckBox(String mText) 
	{
		mEnterView.addCheckBox(mText);
	}

	public void addRadioGroup(String[] group)
	{
		mEnterView.addRadioGroup(group);
	}
	
	public void addEnterButton(String[] buttons,EnterClickListener mListener)
	{
		mEnterView.addEnterButton(buttons, mListener);
	}
	public void addEnterButton(String[] buttons,int bg,EnterClickListener mListener)
	{
		mEnterView.addEnterButton(buttons, bg, mListener);
	}
	/**
	 * Each "EditText" row holds the header label at child 0 and the field at child 1. The list
	 * follows top-to-bottom order, matching the order of the listener's text list.
	 */
	public ArrayList<EditText> getEditText()
	{
		int count=mEnterView.mContent.getChildCount();
		ArrayList<EditText> mET=new ArrayList<EditText>();
		for(int i=0;i<count;i++)
		{
			Object obj=mEnterView.mContent.getChildAt(i).getTag();
			if(obj!=null && obj.toString().equals("EditText"))
			{
				LinearLayout mLayout=(LinearLayout)mEnterView.mContent.getChildAt(i);
				EditText mEditText=(EditText)mLayout.getChildAt(1);
				mET.add(mEditText);
			}
		}
		return mET;
	}
	
	/**
	 * Returns only labels added by addTextView; field headers sit inside their rows and are not
	 * tagged, so they are skipped.
	 */
	public ArrayList<TextView> getTextView()
	{
		int count=mEnterView.mContent.getChildCount();
		ArrayList<TextView> mEv=new ArrayList<TextView>();
		for(int i=0;i<count;i++)
		{
			Object obj=mEnterView.mContent.getChildAt(i).getTag();
			
			if(obj!=null && obj.toString().equals("TextView"))
			{
				TextView mTextView=(TextView)mEnterView.mContent.getChildAt(i);
				mEv.add(mTextView);
			}
		}
		return mEv;
	}
	
	/**
	 * The lists hold one entry per edit field, check box and radio group, in display order. Each
	 * radio entry is the checked button id, which equals its option index.
	 */
	public interface EnterClickListener	{
		public void onClick(final ArrayList<String> mText,final ArrayList<Boolean> mCheck,final ArrayList<Integer> mRadio, int buttonIndex);
	}
	
	public class EnterView extends LinearLayout {
		/**
		 * mContent holds the inputs, which are found again by their tags. mTop and mBottom stay
		 * hidden until a title or buttons are added.
		 */
		LinearLayout mContent,mBottom;
		public LinearLayout mTop;
		/**
		 * Style 1 gives dark text for a light background; any other value gives white text with a
		 * black shadow.
		 */
		int style=2; 
		public EnterView(Context context) 
		{
			super(context);
			Init();
		}
		
		private void Init()
		{
			setOrientation(LinearLayout.VERTICAL);
			
			mTop=new LinearLayout(getContext());
			mTop.setPadding(0, Util.dipTopx(getContext(),5), 0, 0);
			mTop.setGravity(Gravity.CENTER);
			mTop.setVisibility(View.GONE);
			
			mContent=new LinearLayout(getContext());
			mContent.setPadding(Util.dipTopx(getContext(),20), 0, Util.dipTopx(getContext(),20),Util.dipTopx(getContext(), 10));
			mContent.setOrientation(LinearLayout.VERTICAL);
			
			mBottom=new LinearLayout(getContext());
			mBottom.setGravity(Gravity.CENTER);
			mBottom.setVisibility(View.GONE);
			
			addView(mTop);
			addView(mContent);
			addView(mBottom);
		}
		public void setStyle(int style)
		{
			this.style=style;
		}
		/**
		 * Each call adds another title to the top strip. The overridden isFocused lets the marquee
		 * run without the view taking focus.
		 */
		public void addTitle(String mText)
		{
			mTop.setVisibility(View.VISIBLE);
			// always reports focus so the marquee keeps scrolling
			TextView mTitle=new TextView(getContext())
			{
				public boolean isFocused() 
				{ 
					return true; 
				} 
			};
			mTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			mTitle.setSingleLine(true);
			mTitle.setMarqueeRepeatLimit(6);
			mTitle.setText(mText);
			mTitle.setTextColor(Color.WHITE);
			mTitle.setShadowLayer(2, 0, 0, Color.BLACK);
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			mTitle.setLines(1);
			mTop.addView(mTitle);
		}
		/**
		 * The header is child 0 and the field is child 1; getEditText and the click handler depend
		 * on this order.
		 */
		public void addEditText(String mHeader, String mHint, String mText, boolean isPassword)
		{
			LinearLayout mLayout=new LinearLayout(getContext());
			mLayout.setTag("EditText");
			mLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			mLayout.setGravity(Gravity.CENTER_VERTICAL);
			mLayout.setPadding(0, Util.dipTopx(getContext(),7), 0, 0);
			TextView mTextView=new TextView(getContext());
			mTextView.setPadding(0, 0, Util.dipTopx(getContext(),13), 0);
			mTextView.setText(mHeader);
			if(style==1)
			{
				mTextView.setTextColor(0xff333333);
			}else{
				mTextView.setTextColor(Color.WHITE);
				mTextView.setShadowLayer(2, 0, 0, Color.BLACK);
			}
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			EditText et=new EditText(getContext());
			et.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			et.setHint(mHint);
			if(isPassword)
				et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// A null text leaves the field empty, so only the hint shows.
			if(mText!=null)
				et.setText(mText);
			mLayout.addView(mTextView);
			mLayout.addView(et);
			mContent.addView(mLayout);
		}
		
		public void addTextView(String mText)
		{
			TextView mTextView=new TextView(getContext());
			mTextView.setTag("TextView");
			mTextView.setPadding(Util.dipTopx(getContext(),13), Util.dipTopx(getContext(),5), 0, 0);
			mTextView.setText(mText);
			mTextView.setTextColor(Color.WHITE);
			mTextView.setShadowLayer(2, 0, 0, Color.BLACK);
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mContent.addView(mTextView);
		}
		
		/**
		 * The box is child 0 of its tagged row, which the click handler relies on. Its text is
		 * white whatever the style.
		 */
		public void addCheckBox(String mText) {
			LinearLayout mLayout=new LinearLayout(getContext());
			mLayout.setTag("CheckBox");
			mLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			mLayout.setGravity(Gravity.CENTER_VERTICAL);
			mLayout.setPadding(Util.dipTopx(getContext(),13), Util.dipTopx(getContext(),7), 0, 0);
			CheckBox cb=new CheckBox(getContext());
			cb.setText(mText);
			cb.setTextColor(Color.WHITE);
			cb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			cb.setShadowLayer(2, 0, 0, 0xfff18f08);
			mLayout.addView(cb);
			mContent.addView(mLayout);
		}

		/**
		 * More than seven options caps the list at 300 dp and lets it scroll, so 8 options fit in
		 * 300 dp. Seven or fewer wrap to their height.
		 */
		public void addRadioGroup(String[] group)
		{
			ScrollView sv=new ScrollView(getContext());
			sv.setTag("RadioGroup");
			if(group.length>7)
				sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Util.dipTopx(getContext(), 300)));
			else
				sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			LinearLayout mLayout=new LinearLayout(getContext());
			mLayout.setGravity(Gravity.CENTER_VERTICAL);
			mLayout.setPadding(Util.dipTopx(getContext(),13), Util.dipTopx(getContext(),7), 0, 0);
			RadioGroup radiogroup=new RadioGroup(getContext());
			for(int i=0;i<group.length;i++)
			{
				RadioButton radio=new RadioButton(getContext());
				radio.setText(group[i]);
				radio.setTextColor(Color.WHITE);
				radio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				radio.setShadowLayer(2, 0, 0, Color.BLACK);
				// Ids equal option indexes, so the checked id doubles as the chosen index. The
				// first option starts checked, so a choice exists from the start.
				radio.setId(i);
				radiogroup.addView(radio);
				if(i==0)radio.setChecked(true);
			}
			mLayout.addView(radiogroup);
			sv.addView(mLayout);
			mContent.addView(sv);
		}
		
		/**
		 * Passing -1 means no background, since only a positive resource id is applied.
		 */
		public void addEnterButton(String[] buttons,EnterClickListener mListener)
		{
			addEnterButton(buttons,-1, mListener);
		}
		
		/**
		 * Each call adds one more row of buttons under earlier ones. Every button gets equal
		 * weight within its row.
		 */
		public void addEnterButton(final String[] buttons,int bg,final EnterClickListener mListener)
		{
			mBottom.setVisibility(View.VISIBLE);
			LinearLayout mLayout=new LinearLayout(getContext());
			if(bg>0)
				mLayout.setBackgroundResource(bg);
			mLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			mLayout.setPadding(0,Util.dipTopx(getContext(),10), 0,Util.dipTopx(getContext(),7));
			mLayout.setGravity(Gravity.CENTER_VERTICAL);
			for(int i=0;i<buttons.length;i++)
			{
				final String text=buttons[i];
				LinearLayout mLayout2=new LinearLayout(mLayout.getContext());
				mLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
				mLayout2.setGravity(Gravity.CENTER);
				final Button bt=new Button(mLayout.getContext());
				// Scaled from a 480 px design: 720 px of screen gives 720*150/480 = 225 px.
				// Multiplying first avoids integer truncation.
				bt.setWidth(width*150/480);
				// The index stored here is parsed back on click and passed to the listener as
				// buttonIndex.
				bt.setTag(i);
				bt.setText(text);
				bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				if(style==1)
				{
					// Style 1 also adds top padding to the whole bottom strip.
					mBottom.setPadding(0, Util.dipTopx(getContext(),7), 0, 0);
					bt.setTextColor(0xff333333);
				}else{
					bt.setTextColor(Color.WHITE);
					bt.setShadowLayer(2, 0, 0, Color.BLACK);
				}
				bt.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// collect the current values of all inputs, then report them with the pressed button index
						int count=mContent.getChildCount();
						ArrayList<String> mText=new ArrayList<String>();
						ArrayList<Boolean> mCheck=new ArrayList<Boolean>();
						ArrayList<Integer> mRadio=new ArrayList<Integer>();
						// Values are read at click time. A radio group is reached through its
						// ScrollView, then the inner LinearLayout, then child 0.
						for(int i=0;i<count;i++)
						{
							Object obj=mContent.getChildAt(i).getTag();
							if(obj!=null && obj.toString().equals("EditText"))
							{
								LinearLayout mLayout=(LinearLayout)mContent.getChildAt(i);
								EditText mEditText=(EditText)mLayout.getChildAt(1);
								mText.add(mEditText.getText()+"");
							}
							if(obj!=null && obj.toString().equals("CheckBox"))
							{
								LinearLayout mLayout=(LinearLayout)mContent.getChildAt(i);
								CheckBox mCheckBox=(CheckBox)mLayout.getChildAt(0);
								mCheck.add(mCheckBox.isChecked());
							}
							if(obj!=null && obj.toString().equals("RadioGroup"))
							{
								LinearLayout mLayout=(LinearLayout)((ScrollView)mContent.getChildAt(i)).getChildAt(0);
								RadioGroup mRadioGroup=(RadioGroup)mLayout.getChildAt(0);
								mRadio.add(mRadioGroup.getCheckedRadioButtonId());
							}
						}
						// With no listener a press does nothing, and the dialog is never dismissed
						// here.
						if(mListener!=null)mListener.onClick(mText,mCheck,mRadio, Integer.parseInt(bt.getTag().toString()));
					}
				});
				mLayout2.addView(bt);
				mLayout.addView(mLayout2);
			}
			mBottom.addView(mLayout);
		}
	}

	@Override
	public void show() {
		super.show();
		
	}
}
