/*
 * Shows a QR code that encodes the current account as a payment target and reports incoming
 * payments. If the account is not yet marked as bound, a worker thread asks a web service and the
 * screen closes when it is still unbound. The activity listens on the shared event bus: a PayEvent
 * starts an order query on a worker thread, and that query posts a PayAndReceiveEvent that
 * produces a toast. A long press on the QR code offers saving it as an image or sending it to a
 * chosen friend. PaySetUI can return a new PayBean that regenerates the QR code. mHandler turns
 * worker and send outcomes into UI feedback.
 */
package talvevan.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;

import java.net.URLDecoder;

import talvevan.android.FriendNodeInfo;
import talvevan.android.XWDataCenter;
import talvevan.android.bean.PayBean;
import talvevan.android.bean.TradeOrderBean;
import talvevan.android.bean.TradeOrderInfoResult;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.PayAndReceiveEvent;
import talvevan.android.bus.event.PayEvent;
import talvevan.android.util.FileUtil;
import talvevan.android.util.GsonUtil;
import talvevan.android.util.MessageOperateUtil;
import talvevan.android.util.NetTaskUtil;
import talvevan.android.util.NumberUtil;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.UriConfig;
import talvevan.android.util.Util;
import talvevan.android.view.ItemChosDialog;

import ydx.android.R;

/**
 * 收款二维码
 * 
 */
public class ReceivableUI extends BaseUI {

	private String TAG =ReceivableUI.class.getSimpleName();
	private ImageView iv_qr;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_receivable);
		initView();
		// The progress dialog stays up until mHandler gets message 2 from the bind check.
		if (!PersistenceDataUtil.isOpenidBind()){
			showPlg("");
			loadOpenidBindTask();
		}
		// Registered last and unregistered in onDestroy, so bus events only arrive while the
		// activity exists.
		BusProvider.getInstance().register(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusProvider.getInstance().unregister(this);
	}
	@Subscribe
	public void onPayEvent(PayEvent event){
		checkPayOrder(event.out_trade_no);
	}
	@Subscribe
	public void onPayAndReceiveEvent(PayAndReceiveEvent event){
		// Trade state "2" counts as paid; any other state, including null, gives the "uncollected
		// payment" tip.
		if (event == null || event.bean == null)return;
		String account = event.bean.getSource();
		String fee  = event.bean.getTotal_fee();
		String status = event.bean.getTrade_state();
		if (status != null && status.trim().equals("2")){
			if (NumberUtil.isCellPhone(account)){
				// Masks the middle of a phone number; an 11-character value like 13812345678
				// becomes 138*****678.
				account = account.substring(0,3) +"*****"+account.substring(8,account.length());
			}
			showToastTips(account+"向您支付了 "+fee+"元!");
		} else {
			showToastTips("您有一笔未收款，请在账单上收取！");
		}
	}
	private void checkPayOrder(final String no) {
		// Null or blank trade numbers are ignored and no request is made.
		if (no == null || no.trim().length() == 0)return;
		new Thread() {
			@Override
			public void run() {
				try {
					String url = "http://www.service.example/payment/queryorder.php?out_trade_no="+no+"&username="+PersistenceDataUtil.getCurAccount()+"&password="+XWDataCenter.getWEBAccessPassword();
					Log.e(TAG, "query order:"+no);
					String result = NetTaskUtil.getDataTaskSync(url);
					// A response containing "Error" is dropped. Otherwise it is URL-decoded as GBK
					// before being parsed as JSON.
					if (result != null && !result.contains("Error")) {
						result = URLDecoder.decode(result,"GBK");
						TradeOrderInfoResult beanResult = GsonUtil.GsonToBean(result, TradeOrderInfoResult.class);
						if (beanResult != null && beanResult.getResult() != null) {
							// Only the first order in the result list is reported.
							TradeOrderBean bean = beanResult.getResult().get(0);
							BusProvider.getInstance().post(new PayAndReceiveEvent(bean));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	private void loadOpenidBindTask() {
		new Thread() {
			@Override
			public void run() {
				try {
					String url2 = "http://wx.service.example/index.php?s=/addon/WeiSite/WeiSite/checkMobileForApp/mobile/" + PersistenceDataUtil.getCurAccount();
					String result2 = NetTaskUtil.getDataTaskSync(url2);
					if (result2 != null) {
						Log.e(TAG, "result:" + result2);
						// Checked after trimming and lowercasing. "true" is tested before "false",
						// so a reply with both counts as bound, and a reply with neither leaves
						// the stored flag unchanged.
						result2 = result2.trim().toLowerCase();
						if (result2.contains("true")) {
							PersistenceDataUtil.setOpenidBind(true);
						} else if (result2.contains("false")) {
							PersistenceDataUtil.setOpenidBind(false);
						}
					}
					// Sent when the request completes, even when it returned null, so the progress
					// dialog is dismissed and the stored flag is re-checked.
					mHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}});
		iv_qr = (ImageView) findViewById(R.id.iv_qr);
		findViewById(R.id.tx_set).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(baseAct,PaySetUI.class);
				// Request code 4102 is handled in onActivityResult, which rebuilds the QR code
				// from the returned PayBean.
				startActivityForResult(intent,4102);
			}});
		initQr();
		iv_qr.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View arg0) {
				showQROperate();
				// Returning false reports the long click as not consumed.
				return false;
			}});
	}
	private void initQr(){
		PayBean bean = new PayBean();
		bean.setTarget(PersistenceDataUtil.getCurAccount());
		try {
			String json = GsonUtil.GsonString(bean);
			// The QR content is the Base64 of the PayBean JSON, drawn at 300x300.
			Util.createQRImage(iv_qr, GsonUtil.getBase64(json) , 300, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private  ItemChosDialog btnDialog ;
	public void showQROperate() {
		try {
			// Any earlier dialog is dismissed first, so at most one menu is open.
			if (btnDialog != null) {
				btnDialog.dismiss();
				btnDialog = null;
			}
			String[] titles = new String[]{"","保存二维码到手机","发送二维码给e道好友"};
			btnDialog = new ItemChosDialog(this, titles);
			btnDialog.setListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
						if (v instanceof Button) {
							// Actions are chosen by button text, so these strings must match the
							// titles array exactly.
							String tx = ((Button)v).getText().toString();
							if (tx.equals("保存二维码到手机")) {
								String path = UriConfig.getImageSavePath()+"qr_" + PersistenceDataUtil.getCurAccount();
								
								// The drawing cache is turned on only to capture the displayed QR
								// bitmap for saving, then turned off again.
								iv_qr.setDrawingCacheEnabled(true);
								if (FileUtil.bitmapToFile(iv_qr.getDrawingCache(), path)){
									showToastTips("二维码保存在："+path);
								} else {
									showToastTips("二维码保存失败,请检查存储空间 ");
								}
								iv_qr.setDrawingCacheEnabled(false);
							} else if (tx.equals("发送二维码给e道好友")) {
								// Uses the same file path that onActivityResult sends once a
								// friend is chosen.
								String path = UriConfig.getImageSavePath()+"qr_" + PersistenceDataUtil.getCurAccount();
								
								iv_qr.setDrawingCacheEnabled(true);
								if (!FileUtil.bitmapToFile(iv_qr.getDrawingCache(), path)){
									
									showToastTips("发送失败,请检查存储空间 ");
								}
								iv_qr.setDrawingCacheEnabled(false);
								Intent intent = new Intent();
								intent.setClass(baseAct,FriendListChoiceUI.class);
								startActivityForResult(intent, 0x1101);
							}
						}
						try {
							// The dialog is closed after any click, including a click that matches
							// no action.
							btnDialog.cancel();
							btnDialog = null;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
				}});
			btnDialog.show();
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == this.RESULT_OK){
			if (requestCode == 0x1101){//选择好友
				if (data != null && data.getExtras() != null){
					int position =  data.getExtras().getInt("position");
					// The returned position indexes the static friend list of FriendContactUI.
					FriendNodeInfo fni = FriendContactUI.friendList.get(position);
					if (fni != null){
						String path = UriConfig.getImageSavePath()+"qr_" + PersistenceDataUtil.getCurAccount();
						// mHandler is passed along, and its handleMessage treats what 1 as sent
						// and other values except 2 as failure.
						MessageOperateUtil.sendFile(baseAct,path, "image", fni,mHandler);
					}
				}
			} else if (requestCode == 4102){
				if (data != null && data.getExtras() != null){
					PayBean bean = (PayBean)data.getExtras().getSerializable("data"); 
					// The target is always reset to the current account before the QR code is
					// rebuilt.
					bean.setTarget(PersistenceDataUtil.getCurAccount());
					try {
						iv_qr.setImageBitmap(null);
						String json = GsonUtil.GsonString(bean);
						Util.createQRImage(iv_qr, GsonUtil.getBase64(json) , 300, 300);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		}
		
	}
	
	
	/**
	 * Every branch dismisses the progress dialog. Message 2 also closes the screen when the
	 * account is still not bound after the server check.
	 */
	private Handler	mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			if (msg.what == 1){//发送成功
				disPlg();
				showToastTips("发送成功");
			}else if (msg.what == 2){//服务器绑定校验
				disPlg();
				if (!PersistenceDataUtil.isOpenidBind()){
					showToastTips("请先绑定收款账户!");
					baseAct.finish();
				}
			} else {
				disPlg();
				showToastTips("发送失败,请稍后再试");
			}
		}
	};
}
