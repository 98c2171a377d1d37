package talvevan.android.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinex.receiver.MessageItem;
import com.zenvinex.receiver.SMS;
import com.zenvinex.receiver.SmsReceiver;

import talvevan.android.FriendLogin;
import talvevan.android.XWCodeTrans;
import talvevan.android.act.MainApplication;
import talvevan.android.util.HttpGetUtil;
import talvevan.android.util.NetTaskUtil;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.UriConfig;

import ydx.android.R;

public class Register extends BaseUI implements View.OnClickListener {

	private LinearLayout registerBtn;
	private EditText phone_number;
	private LinearLayout loginHelp;
	private LinearLayout loginMan;
	private EditText et_nickname, et_referee;
	private TextView tv_register;// 标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_register);
		initView();
		getIntentdata();
		addSMSObserver();
	}
	
	private void getIntentdata() {
		Bundle bundle=getIntent().getExtras();
		if (bundle != null && bundle.getInt("type")==2) {//区分是找回密码进来还是注册进来
			findViewById(R.id.ll_nick).setVisibility(View.GONE);
			et_nickname.setVisibility(View.GONE);
			findViewById(R.id.ll_referee).setVisibility(View.GONE);
			String tx=getResources().getString(R.string.find_pwd);
			setTitle(tx);
			tv_register.setText(tx);
		}
	}

	void setTitle(String title) {
		TextView txTitle = (TextView) findViewById(R.id.title);
		txTitle.setText("" + title);
	}

	private void initView() {
		tv_register=(TextView) findViewById(R.id.tv_register);
		setTitle(XWCodeTrans.doTrans("注册"));
		registerBtn = (LinearLayout) findViewById(R.id.ll_register);
		phone_number = (EditText) findViewById(R.id.phone_number);
		registerBtn.setOnClickListener(this);
		et_nickname = (EditText) findViewById(R.id.et_nick);
		et_referee = (EditText) findViewById(R.id.et_referee);
		loginHelp = (LinearLayout) findViewById(R.id.ll_loginHelp);
		loginMan = (LinearLayout) findViewById(R.id.ll_loginMan);

		findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						baseAct.finish();
					}
				});

		loginHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takeCall("0755-00000000");
			}
		});
		loginMan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	private void takeCall(String number) {
		Intent phoneIntent = new Intent("android.intent.action.CALL",
				Uri.parse("tel:" + number));
		startActivity(phoneIntent);
	}

	void goBack() {
		stopWaitSMS();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), FriendLogin.class);
		startActivity(intent);
		finish();
	}

	private void regNumber(final String phoneNumber, final String nickName,
			final String recommend) {
		try {
			if (phoneNumber.trim().length() != 11) {
				try {
					Toast.makeText(Register.this,
							XWCodeTrans.doTrans("请输入您的11位手机号码!"),
							Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showPlg("正在注册...");
				new AsyncTask<String, String, String>() {

					@Override
					protected void onPreExecute() {
					}

					@Override
					protected String doInBackground(String... params) {
						return HttpGetUtil
								.get(Register.this,
										UriConfig
												.getServerUrl()
												+ "/a2badmin/signup/signup_mobile.php?ydx=1&usernumber="
												+ phoneNumber.trim()
												+ "&nickname=" + nickName
												+ "&recommend_number="
												+ recommend);

					}

					@Override
					protected void onPostExecute(String result) {
						Log.e("tag", "result:" + result);
						disPlg();
						if (result != null) {
							if (result.contains("注册成功")) {
								loginHelp.setVisibility(View.VISIBLE);
								loginMan.setVisibility(View.VISIBLE);
								Toast.makeText(Register.this,
										"请耐心等待，系统会自动为您配置账号...",
										Toast.LENGTH_LONG).show();
								waitSMS();
								return;
							} else {
								Toast.makeText(Register.this,
										"短信注册后台忙，请稍后再试...",
										Toast.LENGTH_LONG).show();
								return;
							}
						} else {
							String s = "网络出错";
							Toast.makeText(Register.this,
									XWCodeTrans.doTrans(s), Toast.LENGTH_LONG)
									.show();
						}
					}

				}.execute("");
			}
		} catch (Exception e) {
		}
	}

	private int count = 0;
	private ContentObserver mObserver = null;
	// 自动获取短信是否成功的倒计时，防止自动发短信网关出现问题。
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (count > 0) {
					count--;
					updatePlgTx("请耐心等待..." + count + "秒");
					mHandler.sendEmptyMessageDelayed(1, 1400);
				} else {
					showToastTips("自动获取短信通知失败，请自行查收通知短信并手动登录。\n如遇问题请点击 [客服电话 ] 获取帮助!",Toast.LENGTH_LONG);
					disPlg();
				}
			}
		}
	};

	private void waitSMS() {
		count = 60;
		showPlg("请稍等..." + count + "s");
		mHandler.sendEmptyMessageDelayed(1, 1400);
	}

	private void stopWaitSMS() {
		mHandler.removeMessages(1);
		count = 0;
		disPlg();
	}

	// 以下为SMS监听。
	public void addSMSObserver() {
		ContentResolver resolver = getContentResolver();
		Log.v("XIM", "FriendLogin addSMSObserver");
		try {
			if (mObserver != null) {
				getContentResolver().unregisterContentObserver(mObserver);
			}
			mObserver = new SmsReceiver(resolver, handler, "账号");
			resolver.registerContentObserver(SMS.CONTENT_URI, true, mObserver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	Handler handler = new Handler() {
		public static final String TAG = "FriendLoginSMSHandler";

		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "handleMessage: " + msg);
			MessageItem item = (MessageItem) msg.obj;

			final String userachkey = "账号";
			final String passachkey = "密码";

			if (isFinishing()) // 如果activity已finish，则所有消息直接忽略。
				return;

			try {
				String bd = item.getBody();

				int p = -1;
				int p2 = -1;
				p = bd.indexOf(userachkey);
				if (p < 0)
					return;
				p2 = bd.indexOf(",", p + userachkey.length());
				if (p2 < 0)
					return;
				String user = bd.substring(p + userachkey.length(), p2);
				p = bd.indexOf(passachkey, p2 + ",".length()); // ","的长度，很无耻的假设。。。
				if (p < 0)
					return;
				p2 = bd.indexOf(".", p + passachkey.length());
				if (p2 < 0)
					return;
				String pass = bd.substring(p + passachkey.length(), p2);

				Log.v("SMSaccount", "got num:" + user);
				// 开始注册账号
				postWebRegister(user, pass, et_referee.getText().toString()
						.trim());
				// 把系统短信设置为已读
				try {
					ContentValues cv = new ContentValues();
					cv.put("read", "1");
					getContentResolver()
							.update(Uri.parse("content://sms/inbox"), cv,
									" _id=?",
									new String[] { item.getId() + "" });

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// 保存账号
				try {
					PersistenceDataUtil.saveLoginUser((user + "\0").getBytes(),
							(pass.toString() + "\0").getBytes(), 0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// 重启登录窗口
				try {
					stopWaitSMS();
					MainApplication.clearUI();
					Intent i = new Intent();
					i.setClass(getApplicationContext(), FriendLogin.class);
					i.setAction("SETUSERACCOUNT");
					i.putExtra("LOGINUSER", user);
					i.putExtra("LOGINPASSWORD", pass);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.i(TAG, "delete sms item: " + item);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_register:// 短信注册
			String number = phone_number.getText().toString().trim();
			String nickName = et_nickname.getText().toString().trim();
			String recommend = et_referee.getText().toString().trim();
			regNumber(number, nickName, recommend);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		disPlg();
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		try {
			if (mObserver != null) {
				getContentResolver().unregisterContentObserver(mObserver);
				mObserver = null;
			}
		} catch (Exception ex2) {
			ex2.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void finish() {
		super.finish();
		stopWaitSMS();
	}
	
	private void postWebRegister(final String user, final String pass,
			String ref) {

		final String url = "http://register.example//mapi/index.php?ctl=user&act=app_register&user="
				+ user + "&password=" + pass + "&ref_uname=" + ref;
		new Thread() {
			@Override
			public void run() {
				try {
					NetTaskUtil.getDataTaskSync(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
}
