/*
 * Builds a modal question-and-answer dialog. The titles-array constructor inflates the layout,
 * puts titles[0] in the header and titles[1] in a centred text block above a single text input,
 * then makes the window span the full width. Confirm dismisses the dialog and passes the typed
 * text to the registered OnConfirmListener as a one-element array. Cancel or a touch outside only
 * dismisses. The other two constructors skip this setup, so the view fields stay null.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ydx.android.R;

public class AnswerDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener{
	
	private LayoutInflater inflater;
	private Context context;
	private TextView tx_title;
	private TextView tx_content;
	private EditText editTx;
	private OnConfirmListener listener;
	private String[] titles;
	
	public AnswerDialog(Context context, String[] _titles) {
		super(context, R.style.InputDialogTheme);
		this.context = context;
		this.titles = _titles;
		init();
	}
	
	public AnswerDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public AnswerDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}
	
	private void init(){
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		inflater = LayoutInflater.from(getContext());
		// At least two entries are required, the title and the content; null or a single entry
		// throws before any view is built.
		if(titles == null || titles.length <= 1){
			throw new RuntimeException("titles must contain 2 elements at least!");
		}
		
		LinearLayout rootView = (LinearLayout)inflater.inflate(R.layout.input_dialog_layout, null);
		
		LinearLayout inputWrapper = (LinearLayout)rootView.findViewById(R.id.input_wrapper);
		
		tx_title = (TextView)rootView.findViewById(R.id.dialog_title);
		tx_title.setText(titles[0]);
		
		tx_content = new TextView(context);
		tx_content.setGravity(Gravity.CENTER);
		tx_content.setText(titles[1]);
		// The block's height is a fifth of the screen width, computed as (width*1)/5 in integer
		// math; a 1080-pixel-wide screen gives 216 pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, metrics.widthPixels * 1/5);
		tx_content.setLayoutParams(params);
		inputWrapper.addView(tx_content);
		editTx = (EditText)inflater.inflate(R.layout.input_edittext_layout, null);
		editTx.setHint("输入答案");
		editTx.setMaxEms(31);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setMargins(0, (int)(metrics.density * 20), 0, 0);
		
		inputWrapper.addView(editTx);
		setContentView(rootView);
		rootView.findViewById(R.id.dialog_cancel).setOnClickListener(this);
		rootView.findViewById(R.id.dialog_confirm).setOnClickListener(this);
		rootView.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = LinearLayout.LayoutParams.MATCH_PARENT;
		wl.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wl);
		window.setGravity(Gravity.CENTER_VERTICAL);
		window.setBackgroundDrawableResource(R.color.transparent);
		setOnDismissListener(this);
		// Dismissing by an outside touch goes through no button, so the listener is not called.
		setCanceledOnTouchOutside(true);
	}
	
	public void setConfirmListener(OnConfirmListener listener){
		this.listener = listener;
	}
	
	/**
	 * This setter and setContent do nothing when given null, or when the dialog was built without
	 * the titles constructor and the text views were never created.
	 */
	public void setTitle(String title){
		if(tx_title != null && title != null){
			tx_title.setText(title);
		}
	}
	
	public void setContent(String content){
		if(tx_content != null && content != null){
			tx_content.setText(content);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_cancel:
			dismiss();
			break;
		case R.id.dialog_confirm:
			// The dialog is dismissed before reporting. The listener always gets exactly one
			// element: the untrimmed typed text, or an empty string if the input was never
			// created.
			dismiss();
			if(listener != null){
				String answer = "";
				if(editTx != null){
					answer = editTx.getText().toString();
				}
				listener.onConfirm(new String[]{answer});
			}
			break;
		}
		
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}
	
	/**
	 * The callback for the confirm button; values holds the answers in input order.
	 */
	public interface OnConfirmListener{
		public void onConfirm(String[] values);
	}
}
