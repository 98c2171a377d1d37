/*
 * Lets the user enter an amount and an optional payment description, then hands them back to the
 * calling activity as a PayBean. The amount field is read only when the submit text is tapped. The
 * description comes from a lazily built InputDialog and is stored into the same payBean as soon as
 * it is confirmed, so it is kept until submit. On submit the bean is put into the result intent
 * under the key "data", and the activity finishes with RESULT_OK.
 */
package talvevan.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import talvevan.android.bean.PayBean;
import talvevan.android.view.InputDialog;
import talvevan.android.view.InputDialog.OnConfirmListener;

import ydx.android.R;

public class PaySetUI extends BaseUI {

    private String TAG = PaySetUI.class.getSimpleName();

    private EditText et_fee;
    private InputDialog inputDg;
    /**
     * Shared by the description dialog and the submit handler and created once per activity, so a
     * later description confirm overwrites an earlier one.
     */
    private PayBean payBean = new PayBean();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        // requestWindowFeature has to come before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_payset);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // ///////////////////////////UI操作/////////////////////////////////////
    private void initView() {
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText("设置金额");
        et_fee = (EditText) findViewById(R.id.et_fee);
        findViewById(R.id.tx_desc).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showinputDg();
            }
        });
        findViewById(R.id.tx_submit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The input is trimmed, so "  12.5 " becomes "12.5" and is parsed to 12.5f. Blank
                // input and text such as "abc" both end with the same tip, and no result is set.
                String fee = et_fee.getText().toString().trim();
                if (fee.length() < 1) {
                    showToastTips("请输入正确的金额");
                } else {
                    try {
                        payBean.setFee(Float.parseFloat(fee));
                    } catch (NumberFormatException e) {
                        showToastTips("请输入正确的金额");
                        // Returning here keeps the activity open so the user can correct the
                        // amount.
                        return;
                    }
                    Intent intent = new Intent();
                    Bundle data = new Bundle();
                    data.putSerializable("data", payBean);
                    intent.putExtras(data);
                    baseAct.setResult(Activity.RESULT_OK, intent);
                    baseAct.finish();
                }
            }
        });
    }

    private void showinputDg() {
        // The dialog is built only on the first tap; later taps show the same instance again with
        // its listener.
        if (inputDg == null) {
            // The first entry is the dialog title and each later entry becomes the hint of one
            // input field, so this gives one field with an empty hint.
            String[] titles = new String[] { "添加收钱说明", "" };
            InputDialog.OnConfirmListener listener = new OnConfirmListener() {
                @Override
                public void onConfirm(String[] inputedData) {
                    InputMethodManager imm = (InputMethodManager) PaySetUI.this.baseAct
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    boolean isOpen = imm.isActive();
                    if (isOpen) {
                        // Hides the soft keyboard before dismissing, but only if the input method
                        // reports it is active.
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    inputDg.dismiss();
                    // inputedData[0] is the text of the single input field created below.
                    String tx = inputedData[0].trim();
                    payBean.setDesc(tx);
                }
            };
            LayoutInflater inflater = LayoutInflater.from(baseAct);
            List<EditText> inputViews = new ArrayList<EditText>();
            // Starts at 1 to skip the title entry.
            for (int i = 1; i < titles.length; ++i) {
                EditText et = (EditText) inflater.inflate(R.layout.input_edittext_layout, null);
                et.setHint(titles[i]);
                et.setMaxEms(31);
                inputViews.add(et);
            }
            inputDg = new InputDialog(baseAct, titles, inputViews);
            inputDg.setKeepValue(true);
            inputDg.setConfirmListener(listener);
        }
        inputDg.show();
    }
}
