/*
 * Shows a dialog with a title and a WheelView picker, both built from one string array. Element 0
 * of the array is the title, and the remaining elements are the picker items. Cancel dismisses the
 * dialog. Confirm with a listener and a selection passes the selected item to OnConfirmListener as
 * a one-element array; otherwise confirm just dismisses.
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

import java.util.ArrayList;
import java.util.List;

import ydx.android.R;

public class WheelDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

	private String[] titles;
	private LayoutInflater inflater;
	WheelView pickerView;
	private OnConfirmListener listener;

	/**
	 * The titles array needs at least two elements, or init throws. For example, {"Size","S","M"}
	 * gives the title "Size" and the items S and M.
	 */
	public WheelDialog(Context context, String[] titles) {
		super(context, R.style.InputDialogTheme);
		this.titles = titles;
		pickerView = new WheelView(context);
		init();
	}
	@Deprecated
	public WheelDialog(Context context, String[] titles, List<EditText> inputViews) {
		super(context, R.style.InputDialogTheme);
		this.titles = titles;
		pickerView = new WheelView(context);
		init();
	}

	/**
	 * This constructor and the next one skip init, so no content is set and pickerView stays null.
	 */
	public WheelDialog(Context context, int theme) {
		super(context, theme);
	}

	public WheelDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private void init() {
		final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		inflater = LayoutInflater.from(getContext());
		if (titles == null || titles.length <= 1) {
			throw new RuntimeException("titles must contain 2 elements at least!");
		}

		LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.input_dialog_layout, null);

		LinearLayout inputWrapper = (LinearLayout) rootView.findViewById(R.id.input_wrapper);

		// title
		((TextView) rootView.findViewById(R.id.dialog_title)).setText(titles[0]);

		List<String> data = new ArrayList<String>();
		for (int i=1;i<titles.length;i++) {
			data.add(titles[i]);
		}

		pickerView.setData(data);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, metrics.widthPixels*1/3);
		pickerView.setLayoutParams(params);
		inputWrapper.addView(pickerView);

		setContentView(rootView);

		// set ll_bottom to visible
		View ll_bottom = rootView.findViewById(R.id.ll_bottom);
		ll_bottom.setVisibility(View.VISIBLE);

		rootView.findViewById(R.id.dialog_cancel).setOnClickListener(this);
		rootView.findViewById(R.id.dialog_confirm).setOnClickListener(this);

		final Window window = getWindow();
		final WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wl);
		window.setGravity(Gravity.CENTER_VERTICAL);
		window.setBackgroundDrawableResource(R.color.transparent);

		// The dialog registers itself as its own dismiss listener; onDismiss does nothing.
		setOnDismissListener(this);
	}

	/**
	 * 设置确认监听器
	 * @param listener
	 */
	public void setConfirmListener(OnConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_cancel:
				dismiss();
				break;
			case R.id.dialog_confirm:
				if (listener == null) {
					dismiss();
				} else {
					// confirm
					if(pickerView != null && pickerView.getSelected() != null) {

						String[] results = new String[1];
						results[0] = pickerView.getSelected();
						listener.onConfirm(results);
					}else {
						dismiss();
					}
				}
				break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	/**
	 * 弹窗确认事件监听器
	 */
	public interface OnConfirmListener {
		void onConfirm(String[] contentList);
	}
}
