/*
 * Builds a confirm-style dialog from input_dialog_layout: a title, a centered black content
 * TextView added in code, and a confirm button. The cancel button is wired up but hidden by
 * default. The two constructors that take titles build the UI at once and need at least two
 * strings, the title and the content. The theme and cancel-listener constructors build nothing, so
 * the view fields stay null and the setters do nothing. A click on either button dismisses the
 * dialog and then calls the matching listener, if one is registered.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import ydx.android.R;

public class PromptDialog extends Dialog implements View.OnClickListener,
		DialogInterface.OnDismissListener {

	/**
	 * Kept apart from getContext(): the content TextView and its text color use this context,
	 * while the inflater uses the dialog's themed context.
	 */
	private Context context;
	/** dialog's title text,cancel,confirm button **/
	private TextView tx_title, tx_cancel, tx_confirm;
	/** dialog's content **/
	private TextView tx_content;
	private LayoutInflater inflater;

	/** content to show **/
	private String[] titles;

	/***
	 * 监听对象
	 */
	private OnConfirmListener listener;
	private OnCancel canelListener;

	/**
	 * Uses InputDialogTheme and builds the UI at once. A null titles array, or one shorter than 2,
	 * throws a RuntimeException from init().
	 */
	public PromptDialog(Context context, String[] titles) {
		super(context, R.style.InputDialogTheme);
		this.context = context;
		this.titles = titles;
		this.init();
	}

	/**
	 * height is a divisor of the screen width that sets the content area's height (see init(int)).
	 */
	public PromptDialog(Context context, String[] titles, int height) {
		super(context, R.style.InputDialogTheme);
		this.context = context;
		this.titles = titles;
		this.init(height);
	}

	/**
	 * No UI is built, so tx_title, tx_content, tx_cancel and tx_confirm stay null and the setters
	 * below have no effect.
	 */
	public PromptDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public PromptDialog(Context context, boolean flag, OnCancelListener listen) {
		super(context, flag, listen);
		this.context = context;
	}

	/**
	 * Same as init() except for two points: the content height is the screen width divided by
	 * height, and the wrapper gets 5px padding. A height of 0 throws ArithmeticException from the
	 * integer division.
	 */
	private void init(int height) {
		// 获取屏幕尺寸
		DisplayMetrics display = this.getContext().getResources()
				.getDisplayMetrics();
		inflater = LayoutInflater.from(this.getContext());
		// titles[0] becomes the title and titles[1] the content. Any further elements are ignored.
		if (titles != null && titles.length > 1) {
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.input_dialog_layout, null);
			LinearLayout wrapper = (LinearLayout) layout
					.findViewById(R.id.input_wrapper);

			// 获取自定义Dialog布局中的控件
			tx_title = (TextView) layout.findViewById(R.id.dialog_title);
			tx_title.setText(titles[0]);
			tx_content = new TextView(context);
			tx_content.setText(titles[1]);
			tx_content.setTextColor(context.getResources().getColor(
					R.color.black));
			// Integer arithmetic is used. For example, widthPixels 1080 and height 4 give a
			// content height of 270px.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, display.widthPixels
							* 1 / height);
			tx_content.setLayoutParams(lp);
			tx_content.setGravity(Gravity.CENTER);
			wrapper.addView(tx_content);

			// Padding is given in raw pixels, not density-independent units.
			wrapper.setPadding(5, 5, 5, 5);
			this.setContentView(layout);
			tx_cancel = (TextView) layout.findViewById(R.id.dialog_cancel);
			tx_cancel.setOnClickListener(this);
			tx_confirm = (TextView) layout.findViewById(R.id.dialog_confirm);
			tx_confirm.setOnClickListener(this);

			// 隐藏cancel button
			layout.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
			layout.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);

			// Window attributes are set after setContentView. MATCH_PARENT width overrides the
			// theme's width so the dialog spans the screen.
			Window dialogWindow = this.getWindow();
			WindowManager.LayoutParams lp1 = dialogWindow.getAttributes();
			lp1.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp1.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes(lp1);
			dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
			// 窗口背景透明
			dialogWindow.setBackgroundDrawableResource(R.color.transparent);
			this.setOnDismissListener(this);
			// Cancelling by an outside touch dismisses the dialog without calling either listener,
			// because those run only from button clicks.
			setCanceledOnTouchOutside(true);
			layout.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
		} else {
			throw new RuntimeException(
					"titles must contain 2 elements at least!");
		}
	}

	/**
	 * The content height is fixed at a third of the screen width, for example 1080 / 3 = 360px,
	 * and no padding is added to the wrapper.
	 */
	private void init() {
		// 获取屏幕尺寸
		DisplayMetrics display = this.getContext().getResources()
				.getDisplayMetrics();
		inflater = LayoutInflater.from(this.getContext());
		if (titles != null && titles.length > 1) {
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.input_dialog_layout, null);
			LinearLayout wrapper = (LinearLayout) layout
					.findViewById(R.id.input_wrapper);

			// 获取自定义Dialog布局中的控件
			tx_title = (TextView) layout.findViewById(R.id.dialog_title);
			tx_title.setText(titles[0]);
			tx_content = new TextView(context);
			tx_content.setText(titles[1]);
			tx_content.setTextColor(context.getResources().getColor(
					R.color.black));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, display.widthPixels
							* 1 / 3);
			tx_content.setLayoutParams(lp);

			tx_content.setGravity(Gravity.CENTER);
			wrapper.addView(tx_content);

			this.setContentView(layout);
			tx_cancel = (TextView) layout.findViewById(R.id.dialog_cancel);
			tx_cancel.setOnClickListener(this);
			tx_confirm = (TextView) layout.findViewById(R.id.dialog_confirm);
			tx_confirm.setOnClickListener(this);

			// 隐藏cancel button
			layout.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
			layout.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);

			Window dialogWindow = this.getWindow();
			WindowManager.LayoutParams lp1 = dialogWindow.getAttributes();
			lp1.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp1.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes(lp1);
			dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
			// 窗口背景透明
			dialogWindow.setBackgroundDrawableResource(R.color.transparent);
			setOnDismissListener(this);
			setCanceledOnTouchOutside(true);
		} else {
			throw new RuntimeException(
					"titles must contain 2 elements at least!");
		}
	}

	public void setConfirmListener(OnConfirmListener listener) {
		this.listener = listener;
	}

	public void setCancelListen(OnCancel listener) {
		this.canelListener = listener;
	}

	/**
	 * Takes a View visibility constant. Passing View.VISIBLE is the only way to show the cancel
	 * button, since init hides it.
	 */
	public void setCancelVisiable(int visiable) {
		if (tx_cancel != null)
			tx_cancel.setVisibility(visiable);
	}

	/**
	 * This overloads, rather than overrides, Dialog.setTitle(CharSequence). A String argument
	 * resolves here and sets the custom title TextView instead of the window title. A null value
	 * is ignored.
	 */
	public void setTitle(String title) {
		if (tx_title != null && title != null)
			tx_title.setText(title);
	}

	/**
	 * A null value is ignored, which keeps the text set from titles[1].
	 */
	public void setContent(String content) {
		if (tx_content != null && content != null)
			tx_content.setText(content);
	}

	public void setCancelText(String text) {
		if (tx_cancel != null)
			tx_cancel.setText(text);
	}

	public void setConfirmText(String text) {
		if (tx_confirm != null)
			tx_confirm.setText(text);
	}

	/**
	 * Returns null when a constructor that skips init was used.
	 */
	public TextView getContentView() {
		return tx_content;
	}

	/**
	 * Receives the array built in onClick, which holds a single empty string.
	 */
	public interface OnConfirmListener {
		public void onConfirm(String[] message);
	}

	public interface OnCancel {
		public void onCancel();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.dialog_cancel:
			// The dialog is dismissed before the listener runs, so the callback sees it already
			// closed.
			this.dismiss();
			if (canelListener != null) {
				canelListener.onCancel();
			}
			break;
		case R.id.dialog_confirm:
			this.dismiss();
			// The array always holds one empty string.
			if (listener != null)
				listener.onConfirm(new String[] { "" });
			break;
		default:
			break;
		}
	}

	/**
	 * Registered as the dismiss listener in init, but it takes no action.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
	}

}
