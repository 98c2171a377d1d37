package talvevan.android.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import ydx.android.R;

/**
 * 加载中提示框：转圈加提示文字；默认返回键不关闭，enableBackPress()后可关闭。
 */
public class LoadingDialog extends Dialog {
    private TextView txLoading;
    private boolean backPressEnabled = false;

    public LoadingDialog(Context context) {
        this(context, null);
    }

    public LoadingDialog(Context context, String text) {
        super(context, R.style.LoadingDialogTheme);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        txLoading = (TextView) findViewById(R.id.tx_loading);
        setText(text);
    }

    public void setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            txLoading.setText(text);
        }
    }

    public void enableBackPress() {
        backPressEnabled = true;
    }

    @Override
    public void onBackPressed() {
        if (backPressEnabled) {
            super.onBackPressed();
        }
    }
}
