/*
 * Runs a WeChat payment for a PayBean. It registers the app keys, then either pays an order id
 * passed directly in the intent or requests a trade number for the bean from a web endpoint and
 * hands that number to the pay manager. Order matters in onCreate: initWeixinPay must run before
 * getIntentData, which may call payManager at once, and initView must run first so that et_price
 * exists. Before paying, the bean is cached under "cur_pay_bean"; onResume reads it back, opens
 * PayResultUI when its status is 1, and clears the cache entry either way.
 */
package talvevan.android.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URLEncoder;

import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.PayBean;
import talvevan.android.util.ACache;
import talvevan.android.util.NetTaskUtil;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.ShareConstants;

import ydx.android.R;
import ydx.android.wxapi.wxpay.IPayable;
import ydx.android.wxapi.wxpay.KeyLibs;
import ydx.android.wxapi.wxpay.PayType;
import ydx.android.wxapi.wxpay.PaysFactory;

public class PayUI extends BaseUI implements OnClickListener {

	// 微信支付初始化
	public PayType payType = PayType.WeixinPay;
	private IPayable payManager;

	private PayBean payBean;
	private EditText et_price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_pay);
		initWeixinPay();
		initView();
		getIntentData();
	}

	/**
	 * Extras containing "payid" skip all bean checks and pay that id straight away; otherwise the
	 * bean is read from "data".
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			Bundle data = intent.getExtras();
			if (data.containsKey("payid")) {
				String payid = data.getString("payid");
				payManager.Pay(null, null, payid);
				return;
			} else {
				payBean = (PayBean) data.getSerializable("data");
			}
		}

		if (payBean == null) {
			showToastTips("支付信息无效");
			baseAct.finish();
		} else {
			// A bean whose target equals the current account is rejected, and the screen is
			// closed.
			if (payBean.getTarget().equals(PersistenceDataUtil.getCurAccount())) {
				showToastTips("不能给自己支付");
				baseAct.finish();
			} else if (payBean.getFee() > 0) {
				et_price.setText("" + payBean.getFee());
				runPayTask();
			}
		}
	}

	// ////////////////////////////支付事宜///////////////////////////////////
	private void initWeixinPay() {
		// The keys must be stored in KeyLibs before the pay manager registers with
		// KeyLibs.weixin_appId.
		RegisterBasePay(ShareConstants.WC_APP_ID, ShareConstants.WC_MCH_ID, ShareConstants.WC_PRIVATE_KEY);
		payManager = PaysFactory.GetInstance(PayType.WeixinPay);
		payManager.RegisterApp(baseAct, KeyLibs.weixin_appId);
	}

	// ////////////////////////////成员函数///////////////////////////////////
	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("e道支付");
		et_price = (EditText) findViewById(R.id.et_price);

		Button appayBtn = (Button) findViewById(R.id.btn_appay);
		appayBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (et_price.getText().toString().trim().length() == 0) {
					showToastTips("请输入价格");
					return;
				} else {
					double price;
					try {
						price = Double.parseDouble(et_price.getText().toString().trim());
					} catch (NumberFormatException e) {
						showToastTips("请输入价格");
						return;
					}
					// Prices under 1, such as "0.5", are refused; a price of 1 or more, such as
					// "1", starts the order request.
					if (price < 1) {
						showToastTips("付款金额不能小于1");
						return;
					} else {
						runPayTask();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		ACache cache = ACache.get(MainApplication.getInstance());
		PayBean bean = (PayBean) cache.getAsObject("cur_pay_bean");
		if (bean != null) {
			// Only status 1 leads to PayResultUI; any other status just drops the cached bean.
			if (bean.getStatus() == 1) {
				startActivity(new Intent(baseAct, PayResultUI.class));
				baseAct.finish();
			}
			cache.remove("cur_pay_bean");
		}
	}

	private void runPayTask() {
		// Read on the UI thread before the task starts, because doInBackground sends this text as
		// total_fee rather than payBean's fee.
		final String strfee = et_price.getText().toString().trim();
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String prepayId = null;
				try {
					String s = (payBean.getDesc() == null) ? "e道支付" : payBean.getDesc();
					String fee = strfee;
					String source = PersistenceDataUtil.getCurAccount();
					String target = payBean.getTarget();
					// Encoding to GBK and back turns characters that GBK cannot map into
					// replacement characters, so the GBK URL encoding below sees only mappable
					// text.
					s = new String(s.getBytes("GBK"), "gbk");
					s = URLEncoder.encode(s, "gbk");
					String url = "http://pay.example/orderpay/getorder.php?order_body=" + s + "&total_fee="
							+ URLEncoder.encode(fee, "gbk") + "&source=" + URLEncoder.encode(source, "gbk")
							+ "&target=" + URLEncoder.encode(target, "gbk") + "&username="
							+ PersistenceDataUtil.getCurAccount() + "&password="
							+ XWDataCenter.getWEBAccessPassword();
					// On any exception prepayId stays null, and onPostExecute then only hides the
					// progress dialog.
					prepayId = NetTaskUtil.getDataTaskSync(url);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return prepayId;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.e("", "result:" + result);
				disPlg();
				if (result != null) {
					String s = result.trim();
					// A server reply containing "Error:" is shown as a toast; any other trimmed
					// reply is taken as the trade number.
					if (s.contains("Error:")) {
						showToastTips(s + "");
					} else {
						payBean.setTradeno(s);
						// 记录支付
						ACache cache = ACache.get(MainApplication.getInstance());
						// Cached before paying, so that onResume can find the bean again when this
						// screen resumes.
						cache.put("cur_pay_bean", payBean);
						// 支付
						payManager.Pay(null, null, s);
					}
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showPlg("");
			}
		};
		task.execute(new String[] { "" });
	}

	/**
	 * Writes the three WeChat keys into KeyLibs static fields, which are shared by everything that
	 * reads KeyLibs.
	 */
	public void RegisterBasePay(String weixinAppId, String weixinMchId, String weixinPrivateKey) {
		KeyLibs.weixin_appId = weixinAppId;
		KeyLibs.weixin_mchId = weixinMchId;
		KeyLibs.weixin_privateKey = weixinPrivateKey;
	}

	@Override
	public void onClick(View v) {
		// Only the back view is handled here; the pay button has its own listener.
		switch (v.getId()) {
		case R.id.back:
			baseAct.finish();
			break;
		default:
			break;
		}
	}
}
