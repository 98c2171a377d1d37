package talvevan.android.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 全局只用一个Toast：新的提示替换正在显示的提示，不排队。
 */
public class ToastUtil {
    private static ToastUtil instance;

    private Context context;
    private Toast toast;

    public static synchronized ToastUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ToastUtil();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void show(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public void show(String text, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, duration);
        toast.show();
    }
}
