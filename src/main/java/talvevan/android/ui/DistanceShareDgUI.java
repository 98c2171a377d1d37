/*
 * Shows a share prompt screen with the user's monthly distance and share score, and lets the user
 * share a link to WeChat. On creation it lays out the views, plays a spoken prompt and starts a
 * background task that reads both values from ACache, fetching over HTTP only on a cache miss.
 * When the task finishes, handler message 1 parses the JSON, fills in the text and starts a
 * countdown on message 3 that finishes the activity when it runs out. A click cancels the
 * countdown. Clicks on the share areas register the WeChat API on first use, send a webpage
 * message and finish.
 */
package talvevan.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;

import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.DistanceBean;
import talvevan.android.bean.DistanceInfoResult;
import talvevan.android.bean.ShareScoreBean;
import talvevan.android.bean.ShareScoreResult;
import talvevan.android.util.ACache;
import talvevan.android.util.GsonUtil;
import talvevan.android.util.NetTaskUtil;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.ShareConstants;
import talvevan.android.view.LoadingDialog;

import ydx.android.R;

/**
 * 分享提示框
 */

public class DistanceShareDgUI extends BaseUI implements View.OnClickListener {
	public static final String TAG = DistanceShareDgUI.class.getSimpleName();

	private IWXAPI api;
	private ImageView iv_pic;
	private TextView tx_count;
	private TextView tx_mydistance;
	private TextView tx_sharescore;

	/**
	 * 分享地址
	 */
	private String shareUrl = "http://www.share-host.example/a2buser/usericons/distanceshare/distanceshare.php?username=";

	private String myDistUrl = "http://www.share-host.example/a2buser/usericons/distancemy.php";
	private String myScoreUrl = "http://www.share-host.example/a2buser/usericons/ShareGiftResult.php";

	/**
	 * Raw JSON text. It is written on the AsyncTask worker thread and read on the main thread by
	 * handler message 1, which is only sent after onPostExecute.
	 */
	private String myDistResult; // 我的里程 结果
	private String myScoreResult; // 分享得分

	private DistanceBean distanceBean;

	/**
	 * Countdown start. Message 3 shows 10 down to 0 (11 ticks of 1200 ms) and finishes the
	 * activity on the twelfth tick, about 14.4 s after message 1.
	 */
	private int count = 10;

	/**
	 * Stays 0 when the server returns an empty score string.
	 */
	private int shareScore = 0;

	private LoadingDialog loadlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_distancesharedg);
		checkXwdcWork();
		initView();
		loadData();
	}
	
	private void loadData() {
		// A failed connection only raises a toast. Loading still goes ahead and relies on the
		// cache or the fetch result.
		if (XWDataCenter.xwDC == null
				|| XWDataCenter.xwDC.iServerConnectStatus != 1) {
			showToastTips("连接失败!");
		}
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... arg0) {
			
				ACache cache = ACache.get(MainApplication
						.getInstance());
				// On a cache hit the network call is skipped. On a miss, loadMYDistData blocks
				// this worker thread while it fetches and caches the data.
				myDistResult = cache.getAsString("my_distance_data");
				if (myDistResult == null) {
					loadMYDistData();
				}

				myScoreResult = cache.getAsString("my_share_score");
				if (myScoreResult == null) {
					loadShareScore();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Once the activity is destroyed, parsing is skipped. Otherwise message 1 parses
				// both results and starts the countdown.
				if (!bIsDestroy) {
					mHanlder.sendEmptyMessage(1);
					disPlg();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showPlg();
			}
		}.execute("");
	}

	private void initView() {
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		ViewTreeObserver vto = iv_pic.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				// The listener removes itself so it runs only once. The setLayoutParams call below
				// triggers another layout pass that would otherwise fire it again.
				iv_pic.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int width = iv_pic.getMeasuredWidth();
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_pic
						.getLayoutParams(); // 取控件iv_pic当前的布局参数
				// Integer division. For example, a width of 1080 gives 1080*220/630 = 377.
				params.height = width * 220 / 630; // 高度按 630:220 的比例随宽度设置
				iv_pic.setLayoutParams(params); // 使设置好的布局参数应用到控件iv_pic
				iv_pic.setImageResource(R.drawable.share_top_bg);
			}

		});

		tx_count = (TextView) findViewById(R.id.tx_count);
		tx_mydistance = (TextView) findViewById(R.id.tx_mydistance);
		tx_sharescore = (TextView) findViewById(R.id.tx_sharescore);
		findViewById(R.id.img_close).setOnClickListener(this);
		findViewById(R.id.ll_wcircle).setOnClickListener(this);
		findViewById(R.id.rl_content).setOnClickListener(this);

		String text = "请帮忙分享一下!小e拜托啦！有好礼相送呢！";
		// The spoken prompt plays once per screen creation. Both callbacks are empty, so playback
		// has no effect on the flow.
		SpeekUtil.getInstance(MainApplication.getInstance()).play(text,
				new SpeekStateListener() {

					@Override
					public void stop(boolean isError) {

					}

					@Override
					public void start() {

					}
				});
	}

	void initShare() {
		regToWx();
	}

	// app注册到微信
	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, ShareConstants.WC_APP_ID);
		// 将应用的appId注册到微信
		api.registerApp(ShareConstants.WC_APP_ID);
	}

	// 发送请求到微信，请求到微信分享
	private void sendWCReq(String text) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = text;

		WXMediaMessage msg = new WXMediaMessage(webpage);

		String title = "e道伴侣晒里程就有奖！本月我已平安行驶1km!";
		// If no distance bean was parsed, the title keeps the fixed "1km" text. If the bean has an
		// empty distance, the title shows "0.0km".
		if (distanceBean != null) {
			String distanceStr = "0.0km";
			if (distanceBean.getDistance() != null
					&& distanceBean.getDistance().trim().length() > 0) {
				// The server value is scaled by 0.001 and formatted to one decimal. For example,
				// "12345" gives 12.345, shown as "12.3km". A non-numeric string throws
				// NumberFormatException here.
				double distance = Double.parseDouble(distanceBean.getDistance())
						* 0.001;
				DecimalFormat df = new DecimalFormat("0.0");
				distanceStr = df.format(distance) + "km";
			}
			title = "e道伴侣晒里程就有奖！本月我已平安行驶" + distanceStr + "!";
		}
		msg.title = title;
		msg.description = "e道伴侣,聪明语音副驾驶，开车安全又轻松!导航，对讲，救援等贴身服务,车行天下无忧!";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A type prefix plus the current milliseconds keeps each request's transaction id
		// distinct.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// WXSceneSession sends to a single WeChat chat. sendWCFriendReq differs only in using
		// WXSceneTimeline.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		// 调用api接口发送数据到微信
		api.sendReq(req);
	}

	// 发送请求到微信，请求到微信分享
	private void sendWCFriendReq(String text) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = text;

		WXMediaMessage msg = new WXMediaMessage(webpage);

		String title = "e道伴侣晒里程就有奖！本月我已平安行驶1km!";
		if (distanceBean != null) {
			String distanceStr = "0.0km";
			if (distanceBean.getDistance() != null
					&& distanceBean.getDistance().trim().length() > 0) {
				double distance = Double.parseDouble(distanceBean.getDistance())
						* 0.001;
				DecimalFormat df = new DecimalFormat("0.0");
				distanceStr = df.format(distance) + "km";
			}
			title = "e道伴侣晒里程就有奖！本月我已平安行驶" + distanceStr + "!";
		}
		msg.title = title;

		msg.description = "e道伴侣,聪明语音副驾驶，开车安全又轻松!导航，对讲，救援等贴身服务,车行天下无忧!";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// Posts to the WeChat timeline (Moments) instead of a chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		// 调用api接口发送数据到微信
		api.sendReq(req);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
		// Drops any pending countdown tick so it cannot call finish after teardown.
		if (mHanlder != null) {
			mHanlder.removeMessages(3);
			mHanlder = null;
		}

		// The API exists only if a share click created it, so it is unregistered and detached only
		// in that case.
		if (api != null) {
			api.unregisterApp();
			api.detach();
		}
	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public void onClick(View v) {

		// Stops the countdown before any branch finishes the activity.
		mHanlder.removeMessages(3);

		if (v.getId() == R.id.img_close) {
			baseAct.finish();
		} else if (v.getId() == R.id.ll_wc) {
			if (api == null) {
				initShare();
			}

			// The share link is the fixed share URL with the current account appended as the
			// username value.
			sendWCReq(shareUrl + PersistenceDataUtil.getCurAccount());
			baseAct.finish();
		} else if (v.getId() == R.id.ll_wcircle) {
			if (api == null) {
				initShare();
			}
			// Sets the static flag on DistanceShareUI before the timeline share is sent.
			DistanceShareUI.bShareDistance = true;
			sendWCFriendReq(shareUrl + PersistenceDataUtil.getCurAccount());
			baseAct.finish();

		} else if (v.getId() == R.id.rl_content) {
			if (api == null) {
				initShare();
			}
			DistanceShareUI.bShareDistance = true;
			sendWCFriendReq(shareUrl + PersistenceDataUtil.getCurAccount());
			baseAct.finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the loading dialog when leaving the screen, so it is not left showing behind.
		disPlg();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 加载
	private void loadMYDistData() {
		try {
			// Builds the query with the account URL-encoded in GBK plus the web access password.
			myDistUrl = myDistUrl
					+ "?username="
					+ URLEncoder.encode(PersistenceDataUtil.getCurAccount(),
							"gbk") + "&password="
					+ XWDataCenter.getWEBAccessPassword();
			Log.e(TAG, "url: distance request");

			myDistResult = NetTaskUtil.getDataTaskSync(myDistUrl);
			if (myDistResult != null) {
				// The response is GBK-decoded and then cached under "my_distance_data" with 20 as
				// the expiry argument. This lets reopening the screen within that period skip the
				// fetch.
				myDistResult = URLDecoder.decode(myDistResult, "GBK");
				Log.e("LoginHandle", "loadBizPersernal result" + myDistResult);

				ACache acache = ACache.get(MainApplication.getInstance());
				acache.put("my_distance_data", myDistResult, 20);
			}
		} catch (Exception e) {
			// Failures are swallowed. myDistResult keeps whatever was assigned before the
			// exception, possibly null, and parsing later skips a null value.
			e.printStackTrace();
		}
	}

	private Handler mHanlder = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Ignores late messages, such as delayed countdown ticks, once the activity is
			// destroyed.
			if (bIsDestroy) {
				return;
			}

			if (msg.what == 1) {
				try {
					DistanceInfoResult resultBean;
					// Requires more than one character, so empty or single-character responses are
					// skipped without error.
					if (myDistResult != null
							&& myDistResult.trim().length() > 1) {
						resultBean = GsonUtil.GsonToBean(myDistResult,
								DistanceInfoResult.class);
						if (resultBean.getResult() != null
								&& resultBean.getResult().size() > 0) {
							// Only the first result entry is used.
							distanceBean = resultBean.getResult().get(0);
							if (distanceBean != null
									&& distanceBean.getDistance() != null) {
								String distanceStr = "0.0km";
								if (distanceBean.getDistance() != null
										&& distanceBean.getDistance().trim()
												.length() > 0) {
									double distance = Double
											.parseDouble(distanceBean
													.getDistance()) * 0.001;
									DecimalFormat df = new DecimalFormat("0.0");
									distanceStr = df.format(distance) + "km";
								}
								tx_mydistance.setText("" + distanceStr);
							}
						}
					}

					if (myScoreResult != null
							&& myScoreResult.trim().length() > 1) {
						ShareScoreResult scoreBeans = GsonUtil.GsonToBean(
								myScoreResult, ShareScoreResult.class);

						if (scoreBeans != null && scoreBeans.getResult() != null
								&& scoreBeans.getResult().size() > 0) {
							ShareScoreBean bean = scoreBeans.getResult().get(0);
							if (bean != null) {
								String strScore = bean.getScore();
								if (strScore != null && strScore.trim().length() > 0) {
									// A non-integer score throws here and falls into the catch
									// below, which shows a toast and closes the screen.
									shareScore = Integer.parseInt(strScore);
								}
								// 保存到 全局中
								PersistenceDataUtil.setBizScore(shareScore);
								tx_sharescore.setText(shareScore + "分");
							}
						}
					}

					// The first countdown tick arrives 1200 ms after the data is shown.
					sendEmptyMessageDelayed(3, 1200);
				} catch (Exception e) {
					e.printStackTrace();
					showToastTips("获取里程数据失败!");
					baseAct.finish();
				}

			} else if (msg.what == 2) {

			} else if (msg.what == 3) {
				if (count > -1) {
					tx_count.setText(count + "秒");
					count--;
					sendEmptyMessageDelayed(3, 1200);
				} else {
					baseAct.finish();
				}
			}
		};
	};

	public void showPlg() {
		try {
			// The dialog is reused while it exists. disPlg nulls it, so the next show builds a new
			// one.
			if (loadlg == null) {
				loadlg = new LoadingDialog(baseAct, "");
			}
			loadlg.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void disPlg() {
		try {
			if (loadlg != null) {
				loadlg.dismiss();
				loadlg = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 加载
	private void loadShareScore() {
		try {
			// Same pattern as loadMYDistData. The result is cached under "my_share_score" with
			// expiry argument 20, and any exception leaves myScoreResult as last assigned.
			myScoreUrl = myScoreUrl
					+ "?usernumber="
					+ URLEncoder.encode(PersistenceDataUtil.getCurAccount(),
							"gbk") + "&pwd="
					+ XWDataCenter.getWEBAccessPassword();
			Log.e(TAG, "url: share score request");

			myScoreResult = NetTaskUtil.getDataTaskSync(myScoreUrl);
			if (myScoreResult != null) {
				myScoreResult = URLDecoder.decode(myScoreResult, "GBK");
				Log.e(TAG, "loadShareScore:" + myScoreResult);

				ACache acache = ACache.get(MainApplication.getInstance());
				acache.put("my_share_score", myScoreResult, 20);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
