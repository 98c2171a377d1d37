package talvevan.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import talvevan.android.act.MainApplication;
import talvevan.android.service.XWServices;
import talvevan.android.ui.BaseUI;
import talvevan.android.ui.HomeMapUI;
import talvevan.android.ui.Register;
import talvevan.android.util.PersistenceDataUtil;

import ydx.android.R;

/**
 * @brief 登录界面：输入账号密码，经 XWServices 的 "login" 登录。
 * mHandler：16 登录成功（进入首页），17 登录失败，18 头像列表已下载。
 * 注册界面收到账号短信后以 SETUSERACCOUNT（LOGINUSER、LOGINPASSWORD）打开本界面并自动登录。
 */
public class FriendLogin extends BaseUI implements View.OnClickListener {
	private static final String TAG = "FriendLogin";

	private EditText et_user;
	private EditText et_pwd;

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 16: // 登录成功
				disPlg();
				startActivity(new Intent(baseAct, HomeMapUI.class));
				finish();
				break;
			case 17: // 登录失败
				disPlg();
				showToastTips(getString(R.string.login_failed));
				break;
			case 18: // 好友头像已下载
				Log.v(TAG, "portraits loaded: " + XWDataCenter.headBeanMap.size());
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_friend_login);
		et_user = (EditText) findViewById(R.id.et_login_user);
		et_pwd = (EditText) findViewById(R.id.et_login_pwd);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_login_register).setOnClickListener(this);

		byte[] nums = new byte[33];
		byte[] pass = new byte[33];
		PersistenceDataUtil.getLoginUser_new(nums, pass);
		et_user.setText(XWDataCenter.str(nums));
		et_pwd.setText(XWDataCenter.str(pass));
		setUserAccount(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setUserAccount(intent);
	}

	/** 注册得到的账号：填入并登录 */
	private void setUserAccount(Intent intent) {
		if (intent != null && "SETUSERACCOUNT".equals(intent.getAction())) {
			et_user.setText(intent.getStringExtra("LOGINUSER"));
			et_pwd.setText(intent.getStringExtra("LOGINPASSWORD"));
			login();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_login) {
			login();
		} else if (v.getId() == R.id.tv_login_register) {
			startActivity(new Intent(baseAct, Register.class));
			finish();
		}
	}

	private void login() {
		String user = et_user.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();
		if (user.length() == 0 || pwd.length() == 0) {
			showToastTips(getString(R.string.login_input_empty));
			return;
		}
		PersistenceDataUtil.saveLoginUser((user + "\0").getBytes(), (pwd + "\0").getBytes(), 0);
		SharedPreferences settings = getSharedPreferences(XWDataCenter.PackageName, 0);
		settings.edit().remove("DONOTAUTOLOGIN").apply();
		showPlg(getString(R.string.login_running));
		Intent loginServer = new Intent(MainApplication.getInstance(), XWServices.class);
		loginServer.setAction("login");
		startService(loginServer);
		MainApplication.intentservice = loginServer;
	}
}
