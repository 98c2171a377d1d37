package talvevan.android.base;

import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类：support FragmentActivity（getSupportFragmentManager、support Fragment、权限回调）。
 */
public class BaseCompatActivity extends FragmentActivity {
}
