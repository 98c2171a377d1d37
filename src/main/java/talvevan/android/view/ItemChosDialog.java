/*
 * Shows a dialog in the same layout as the input dialog, but with buttons: titles[0] is the title,
 * and each further title becomes a stacked button unless the caller supplies the buttons. The
 * cancel and confirm controls are not wired here. The caller attaches one click listener to every
 * button with setListener, and can highlight a choice by its list index with setSelectedView.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ydx.android.R;

public class ItemChosDialog extends Dialog implements
        DialogInterface.OnDismissListener
{
    public interface OnConfirmListener
    {
        void onConfirm(String[] results);
    }
    private String[] titles;
    /**
     * The list index of each button is the index that setSelectedView takes.
     */
    private List<Button> btnViews;
    private TextView  tvTitle;

    private LayoutInflater inflater;

    public ItemChosDialog(Context context, String[] titles)
    {
        super(context, R.style.InputDialogTheme);
        this.titles = titles;
        init();
    }

    /**
     * Despite its name, inputViews holds the buttons to stack under the title.
     */
    public ItemChosDialog(Context context, String[] titles,
            List<Button> inputViews)
    {
        super(context, R.style.InputDialogTheme);
        this.titles = titles;
        this.btnViews = inputViews;
        init();
    }

    public ItemChosDialog(Context context, int theme)
    {
        // This constructor skips init, so there are no buttons or title and setListener does
        // nothing.
        super(context, theme);
    }

    public ItemChosDialog(Context context, boolean cancelable,
            OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    /**
     * Only buttons that already exist get the listener, so call it after construction. The handler
     * tells choices apart by the View it receives.
     */
    public void setListener(View.OnClickListener listener)
    {
        if (btnViews != null)
        {
            for (Button btn : btnViews)
            {
                btn.setOnClickListener(listener);
            }
        }
    }

    private void init()
    {
        DisplayMetrics metrics = getContext().getResources()
                .getDisplayMetrics();
        inflater = LayoutInflater.from(getContext());

        // Fewer than two titles throws, since at least one button must be built.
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
         tvTitle = (TextView) rootView.findViewById(R.id.dialog_title);

        tvTitle.setText(titles[0]);

        if (btnViews != null && !btnViews.isEmpty())
        {
            for (int i = 0; i < btnViews.size(); ++i)
            {
                Button et = btnViews.get(i);
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setMargins(0, (int) (20 * metrics.density), 0, 0);
                inputWrapper.addView(et, ll);
            }
        }
        else
        {
            btnViews = new ArrayList<Button>();
            // With titles {"Pick","A","B"}, button "A" is index 0 and button "B" is index 1.
            for (int i = 1; i < titles.length; ++i)
            {
                Button et = (Button) inflater.inflate(
                        R.layout.input_btn_layout, null);
                et.setText(titles[i]);
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setMargins(0, (int) (20 * metrics.density), 0, 0);
                btnViews.add(et);
                inputWrapper.addView(et, ll);
            }
        }

        // ll_bottom is not made visible here, so the bottom bar keeps whatever visibility the
        // layout gives it.
        setContentView(rootView);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        
        window.setAttributes(wl);
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setBackgroundDrawableResource(R.color.transparent);
        // Both back and an outside touch close the dialog.
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        setOnDismissListener(this);
    }

   
    public void setTitleTx(String tx) {
		// A null text, or a call before the title view exists, leaves the title unchanged.
		if(tvTitle!=null &&tx!=null)
		{
			tvTitle.setText(tx);
		}
		
	}
    public void setSelectedView(int id)
    {
    	// The index is a list position, not a view id, and an out-of-range value throws. Earlier
    	// highlights are not cleared.
    	btnViews.get(id).setBackgroundResource(0);
		btnViews.get(id).setBackgroundResource(R.drawable.btn_dialog_selected);
    }

    /**
     * Nothing is reset on dismiss, so highlights and the title remain when the dialog is shown
     * again.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {

    }
}
