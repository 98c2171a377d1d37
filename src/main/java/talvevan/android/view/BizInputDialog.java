/*
 * Builds a form dialog with a title and one or more text fields for editing business details. init
 * either adds the caller's EditText list or inflates one field per title after the first, keeping
 * the fields in inputViews so confirm can read them in order. On confirm it gathers the trimmed
 * values and checks the first one by a rule chosen from the current title text. Only a passing
 * value reaches the OnConfirmListener, and the dialog stays open. Dismissing clears every field.
 */
package talvevan.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import talvevan.android.util.RegularExpression;

import ydx.android.R;

public class BizInputDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener{
	
	private LayoutInflater inflater;
	private Context context;
	private LinearLayout rootView;
	private OnConfirmListener listener;
	private String[] titles;
	/**
	 * Fields in display order; the values confirm gathers use the same indexes.
	 */
	private List<EditText> inputViews;
	
	public BizInputDialog(Context context, String[] _titles) {
		super(context, R.style.InputDialogTheme);
		this.titles = _titles;
		this.context = context;
		init();
	}
	
	public BizInputDialog(Context context, String[] _titles, List<EditText> _inputViews) {
		super(context, R.style.InputDialogTheme);
		this.titles = _titles;
		this.context = context;
		this.inputViews = _inputViews;
		init();
	}
	
	/**
	 * These two constructors skip init, leaving rootView and inputViews null.
	 */
	public BizInputDialog(Context context, int theme) {
		super(context, theme);
	}

	public BizInputDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	private void init(){
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		inflater = LayoutInflater.from(getContext());
		// titles[0] is the heading and each later entry only adds a field, so at least two entries
		// are needed.
		if(titles == null || titles.length <= 1){
			throw new RuntimeException("titles must contain 2 elements at least!");
		}
		
		rootView = (LinearLayout)inflater.inflate(R.layout.biz_input_dialog_layout, null);
		
		LinearLayout inputWrapper = (LinearLayout)rootView.findViewById(R.id.input_wrapper);
		
		TextView tx_title = (TextView)rootView.findViewById(R.id.dialog_title);
		tx_title.setText(titles[0]);
		
		// Fields from the caller are added as they are, each with a top margin of 20
		// density-independent pixels, which is 40 px at density 2.0.
		if(inputViews != null && !inputViews.isEmpty()){
			for (int i = 0; i < inputViews.size(); i++) {
				EditText et = inputViews.get(i);
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ll.setMargins(0, (int)(metrics.density * 20), 0, 0);
				inputWrapper.addView(et, ll);
			}
		}else{
			inputViews = new ArrayList<EditText>();
			// Titles after the first only set how many fields exist; their text is not placed in
			// the fields. Three titles give two inputs.
			for (int i = 1; i < titles.length; i++) {
				View v = inflater.inflate(R.layout.biz_input_edittext_layout, null);
				EditText et = (EditText)v.findViewById(R.id.dialog_nick_name);
				et.setMaxEms(31);
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ll.setMargins(0, (int)(metrics.density * 20), 0, 0);
				inputViews.add(et);
				inputWrapper.addView(v, ll);
				
			}
		}
		
		setContentView(rootView);
		rootView.findViewById(R.id.dialog_cancel).setOnClickListener(this);
		rootView.findViewById(R.id.dialog_confirm).setOnClickListener(this);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// The window is 90% of the screen width: 972 px on a 1080-px screen.
		wl.width = metrics.widthPixels * 9 / 10;
		wl.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wl);
		window.setGravity(Gravity.CENTER_VERTICAL);
		window.setBackgroundDrawableResource(R.color.transparent);
		setOnDismissListener(this);
	}
	
	public void setTitle(String text) {
		((TextView) rootView.findViewById(R.id.dialog_title)).setText(text);
	}

	public void setEditText(String text) {
		// Writes to the first field only; the sentinel value becomes the hint rather than the
		// text, so the field stays empty for typing.
		EditText et = inputViews.get(0);
		if (text.equals("未填写")) {
			et.setHint(text);
		} else {
			et.setText(text);
		}
	}

	public String getTitleTx() {
		return ((TextView) rootView.findViewById(R.id.dialog_title)).getText()
				.toString();
	}

	public void setConfirmListener(OnConfirmListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_cancel:
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
				boolean isOpen = imm.isActive();
				if(isOpen){
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); 
				}
				dismiss();
				break;
			case R.id.dialog_confirm:
				// Without a listener, confirm simply dismisses; with one, confirm never dismisses
				// here.
				if(listener == null){
					dismiss();
				}else{
					String[] results = new String[inputViews.size()];
					for (int i = 0; i < inputViews.size(); i++) {
						results[i] = inputViews.get(i).getText().toString().trim();
					}
					// Only the first value is checked, however many fields there are.
					if(checkTx(results[0])){
						listener.onConfirm(results);
					}
				}
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Clears every field, including caller-supplied ones, so the next show starts blank.
		for (EditText text : inputViews) {
			text.setText("");
		}
	}
	
	// Validates the first input according to the field named by the title
	private boolean checkTx(String text){
		boolean result = false;
		boolean isCheck = true;
		// Reads the title view rather than titles[0], so a later setTitle changes which rule
		// applies; a title matching no branch passes unchecked.
		String tx = getTitleTx().trim();
		// The phone title accepts plain digits, a mobile number or a work number, as judged by
		// RegularExpression.
		if(tx.equals("电话")){
			if(RegularExpression.isNumeric(text)
					|| RegularExpression.isPhoneNumber(text)
					|| RegularExpression.isWorkPhone(text)
					){
				isCheck = true;
			}else{
				isCheck = false;
			}
		}else if(tx.equals("商家网址")){
			isCheck = RegularExpression.isWebUrl(text);
		}else if(tx.equals("商家简介")){
			// The intro branch reads the first field again rather than using text; both are
			// trimmed. It allows at most 60 characters, and 61 shows a toast and fails.
			if(inputViews.get(0).getText().toString().trim().length() > 60){
				Toast.makeText(context, "输入字数不能超过60个!", Toast.LENGTH_SHORT).show();
				return result;
			}
			return true;
		}
		// A failed phone or URL check shows a generic toast and returns false.
		if(!isCheck){
			Toast.makeText(context, "请输入正确", Toast.LENGTH_SHORT).show();
		}else{
			result = isCheck;
		}
		return result;
	}
	public interface OnConfirmListener{
		public void onConfirm(String[] values);
	}
}
