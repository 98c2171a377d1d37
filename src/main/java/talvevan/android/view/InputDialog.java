/*
 * Shows a dialog with a title, a column of text fields and cancel and confirm buttons. titles[0]
 * becomes the title. Either the caller's EditTexts are added, or one field is inflated per
 * remaining title, with that title as its hint. Confirm hands the trimmed texts, in field order,
 * to OnConfirmListener. Fields are emptied on every dismiss unless setKeepValue(true) was called.
 */
package talvevan.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ydx.android.R;

public class InputDialog extends Dialog implements View.OnClickListener,
        DialogInterface.OnDismissListener
{
    /**
     * Index 0 is the dialog title; the remaining entries are field hints.
     */
    private String[] titles;
    /**
     * The order of this list sets the order of the results array passed to onConfirm.
     */
    private List<EditText> inputViews;
    private OnConfirmListener listener;

    private LayoutInflater inflater;

    public InputDialog(Context context, int theme)
    {
        // This constructor skips init, so no layout, fields or button listeners are set up.
        super(context, theme);

    }

    public InputDialog(Context context, boolean cancelable,
            OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    /** if is set true, editText will not clear data when dialog dismiss. */
    private boolean bKeepValue = false;

    /**
     * @param titles
     *            first element is set dialog title and others there are edit
     *            view hint text.
     */
    public InputDialog(Context context, String[] titles)
    {
        super(context,  R.style.InputDialogTheme);
        this.titles = titles;
        init();
    }

    /**
     * @param titles
     *            first element is set dialog title and others there are edit
     *            view hint text, have not requsit length but must same as
     *            inputViews.
     * @param inputViews
     *            edit text views and have not requsit length.
     */
    public InputDialog(Context context, String[] titles,
            List<EditText> inputViews)
    {
        // When fields are supplied they are used as given, and titles after index 0 are not
        // applied to them.
        super(context, R.style.InputDialogTheme);
        this.titles = titles;
        this.inputViews = inputViews;
        init();
    }

    private void init()
    {
        DisplayMetrics metrics = getContext().getResources()
                .getDisplayMetrics();
        inflater = LayoutInflater.from(getContext());

        // Fewer than two titles throws before any layout is inflated.
        if (titles == null || titles.length <= 1)
        {
            throw new RuntimeException(
                    "titles must contain 2 elements at least!");
        }

        // set the layout of the dialog
        LinearLayout rootView = (LinearLayout) inflater.inflate(
                R.layout.input_dialog_layout, null);
        LinearLayout inputWrapper = (LinearLayout) rootView
                .findViewById(R.id.input_wrapper);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.dialog_title);

        tvTitle.setText(titles[0]);

        if (inputViews != null && !inputViews.isEmpty())
        {
            for (int i = 0; i < inputViews.size(); ++i)
            {
                EditText et = inputViews.get(i);
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The 20 dp top margin is scaled by density; at a density of 2.0 it becomes 40 px.
                ll.setMargins(0, (int) (20 * metrics.density), 0, 0);
                inputWrapper.addView(et, ll);
            }
        }
        else
        {
            inputViews = new ArrayList<EditText>();
            // With titles {"T","A","B"}, two fields are built, with the hints "A" and "B".
            for (int i = 1; i < titles.length; ++i)
            {
                EditText et = (EditText) inflater.inflate(
                        R.layout.input_edittext_layout, null);
                et.setHint(titles[i]);
                // maxEms limits the field's width in ems, not the number of characters typed.
                et.setMaxEms(31);
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setMargins(0, (int) (20 * metrics.density), 0, 0);
                inputViews.add(et);
                inputWrapper.addView(et, ll);
            }
        }

        setContentView(rootView);
        rootView.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        rootView.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // The window spans the full screen width with a transparent background, so only the
        // inflated layout's own background shows.
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setBackgroundDrawableResource(R.color.transparent);
        setOnDismissListener(this);
        setCanceledOnTouchOutside(true);
    }

    public void setConfirmListener(OnConfirmListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.dialog_cancel:
            this.dismiss();
            break;
        case R.id.dialog_confirm:
            // When a listener is set, confirm does not dismiss the dialog; closing it is left to
            // the listener.
            if (listener == null)
            {
                this.dismiss();
            }
            else
            {
                String[] results = new String[inputViews.size()];
                for (int i = 0; i < inputViews.size(); ++i)
                {
                    // Each text is trimmed, so "  abc " is reported as "abc".
                    results[i] = inputViews.get(i).getText().toString().trim();
                }
                listener.onConfirm(results);
            }
            break;
        }
    }

    public interface OnConfirmListener
    {
        void onConfirm(String[] results);
    }

    public void setKeepValue(boolean keep)
    {
        bKeepValue = keep;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Cancelling with back or an outside touch also ends in dismiss, so the fields are emptied
        // then as well.
        if (!bKeepValue)
        {
            for (EditText text : inputViews)
            {
                text.setText("");
            }
        }
    }

	/**
	 * Hides each cursor and empties inputViews; the views stay in the layout. Afterwards confirm
	 * reports an empty array and onDismiss has nothing to clear.
	 */
	public void clearData() {
        if (inputViews != null && inputViews.size() > 0) {
            for (EditText e: inputViews) {
                if (null != e) {
                	e.setCursorVisible(false);
                	e.removeCallbacks(null);
                }
            }
            inputViews.clear();
        }
	}
}
