/*
 * Lets a merchant view, edit and submit a business profile: name, phone, address, business scope,
 * introduction, website, a shop photo and a licence photo. A saved profile is read from the local
 * cache by loadDataTask and shown by setViewData. Edits go through input, wheel, location-picker
 * and photo dialogs into the tvs text views and the mLocation field. Submitting reads those views
 * back into a multipart post. Background threads report back through mHandler: code 2 triggers
 * loadBizPersernal, which refreshes the cache and the payment-binding flag, and code 1 closes the
 * progress dialog and may prompt the user to bind.
 */
package talvevan.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.BizInfoBean;
import talvevan.android.bean.BizInfoResult;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.BizInfoUpdateEvent;
import talvevan.android.lbs.MLocation;
import talvevan.android.task.LoadImageTask;
import talvevan.android.ui.base.SwipeBackBaseUI;
import talvevan.android.util.ACache;
import talvevan.android.util.GsonUtil;
import talvevan.android.util.Http;
import talvevan.android.util.ImageUtils;
import talvevan.android.util.MediaStoreUtil;
import talvevan.android.util.NetTaskUtil;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.UriConfig;
import talvevan.android.util.Util;
import talvevan.android.view.BizInputDialog;
import talvevan.android.view.ImgChosDialog;
import talvevan.android.view.PromptDialog;
import talvevan.android.view.WheelDialog;

import ydx.android.R;

public class BizSubmitUI extends SwipeBackBaseUI implements View.OnClickListener {

	private String TAG = BizSubmitUI.class.getSimpleName();
	
	/**
	 * Placeholder sent in each of the five contact fields that this screen has no inputs for.
	 */
	public static final String NONE_VALUE = "n";
	
	/**
	 * Dialog titles indexed the same way as tvs, so BIZ_INFO[i] labels tvs[i]; index 0 (shop
	 * image) has no text view, and index 5 ("other") is the free-text business scope.
	 */
	public static final String[] BIZ_INFO = new String[]{"店铺形象","名称","电话","地址","经营范围","其他","商家简介","商家网址"};
	
	private LinearLayout ll_nomsg,ll_setting_menu;
	
	private WheelDialog wheelDg;
	private BizInputDialog inputDialog;
	private ImgChosDialog imgChosDialog;
	
	private MLocation mLocation;
	private TextView tvBind,tv_score;
	private PromptDialog promtDg;
	
	private BizInfoBean bizInfoBean = null;
	/**
	 * Slot 0 stays null and slot 5 aliases slot 4 after initInputTextView, so code iterating this
	 * array must skip nulls and may see the scope view twice.
	 */
	public  TextView[] tvs = new TextView[]{null,null,null,null,null,null,null,null}; 
	/**
	 * Index of the field the shared input dialog is editing; setInputText reads it when the dialog
	 * confirms.
	 */
	public int inputIndex = 0;
	
	/**
	 * Keeps loadDataTask from starting a second cache read while one is still running.
	 */
	private boolean  bTaskRunning = false;
	
	/**
	 * Created on the main thread during activity construction, so messages posted from worker
	 * threads are handled on the UI thread; the bIsDestroy check drops results that arrive after
	 * the screen is gone.
	 */
	public Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			if(!bIsDestroy)
			{
				// Code 1 ends every server round trip: it shows an optional message, closes the
				// progress dialog and asks for binding if the flag is still false.
				if(msg.what == 1)
				{
					if(msg.obj != null)
					{
						baseAct.showToastTips(msg.obj.toString());
					}
					baseAct.disPlg();
					if(!PersistenceDataUtil.isOpenidBind())
					{
						showBindDg();
					}
				}else if(msg.what == 2)
				{
					if(msg.obj != null)
					{
						baseAct.showToastTips(msg.obj.toString());
						loadBizPersernal();
					}
				}else if(msg.what == 3)
				{
					if(PersistenceDataUtil.isOpenidBind())
					{
						closeBindDg();
					}else{
						showBindDg();
						tvBind.setVisibility(View.VISIBLE);
					}
					
				}
				
			}
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG,"onCreate");
		// Runs before the layout is set; the views are looked up only afterwards, in initView.
		checkXwdcWork();
		setContentView(R.layout.ui_bizsubmit);
		initView();
		// Fills the screen from the cache only; the server fetch runs after a successful submit,
		// and reloading relies on a BizInfoUpdateEvent.
		loadDataTask();
	}
	
	private void initView()
	{
		tv_score = (TextView)findViewById(R.id.tv_score);
		tvBind = (TextView)findViewById(R.id.tx_right);
		tvBind.setText("收款验证");
		tvBind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(baseAct, BizGuideUI.class));
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				baseAct.finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("商家管理");
		ll_nomsg = (LinearLayout) findViewById(R.id.ll_nomsg);
		ll_setting_menu = (LinearLayout) findViewById(R.id.ll_setting_menu);
		ll_nomsg.setOnClickListener(this);
		findViewById(R.id.layoutTop).setOnClickListener(this);
		findViewById(R.id.layoutcert).setOnClickListener(this);
		findViewById(R.id.layout01).setOnClickListener(this);
		findViewById(R.id.layout02).setOnClickListener(this);
		findViewById(R.id.layout03).setOnClickListener(this);
		findViewById(R.id.layout04).setOnClickListener(this);
		findViewById(R.id.layout05).setOnClickListener(this);
		findViewById(R.id.layout06).setOnClickListener(this);
		findViewById(R.id.layoutweb).setOnClickListener(this);
		findViewById(R.id.ll_readme).setOnClickListener(this);
		findViewById(R.id.ll_rule).setOnClickListener(this);
		initInputTextView();
	}

	/**
	 * Parses the cached JSON for the current account off the UI thread and keeps the first result
	 * in bizInfoBean. A blank cache or one containing "Error:No Data" leaves the bean as it was.
	 * An empty result list makes get(0) throw, and the catch block absorbs that. With no bean,
	 * onPostExecute shows the empty-state panel instead of the menu.
	 */
	public void loadDataTask(){
		if(!bTaskRunning)
		new AsyncTask<String, Integer, String>(){
			@Override
			protected String doInBackground(String... arg0) {
				bTaskRunning = true;
				try
				{
					ACache acache = ACache.get(MainApplication.getInstance());
					String result = acache.getAsString("biz_personal"+PersistenceDataUtil.getCurAccount());
					if(result != null && result.trim().length() != 0 && !result.contains("Error:No Data"))
					{
						BizInfoResult resultBean = GsonUtil.GsonToBean(result, BizInfoResult.class);
						if(resultBean != null && resultBean.getResult() != null)
						{
							bizInfoBean = resultBean.getResult().get(0);
						}
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				bTaskRunning = false;
				if(bizInfoBean == null)
				{
					ll_nomsg.setVisibility(View.VISIBLE);
					ll_setting_menu.setVisibility(View.GONE);
				}else{
					ll_nomsg.setVisibility(View.GONE);
					ll_setting_menu.setVisibility(View.VISIBLE);
					setViewData(bizInfoBean);
				}
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}.execute("");
	}

	private void initInputTextView()
	{
		tvs[1] = (TextView)findViewById(R.id.tv_01);
		tvs[2] = (TextView)findViewById(R.id.tv_02);
		tvs[3] = (TextView)findViewById(R.id.tv_03);
		tvs[4] = (TextView)findViewById(R.id.tv_04);
		// index 5 (free-form business scope) writes into the same view as index 4
		tvs[5] = tvs[4];
		tvs[6] = (TextView)findViewById(R.id.tv_06);
		tvs[7] = (TextView)findViewById(R.id.tv_web);
	}
	
	/**
	 * Besides filling the text views, this resets mLocation from the bean's coordinates (a parse
	 * failure leaves the defaults of a fresh MLocation) and starts image loads for non-blank
	 * picture names.
	 */
	private void setViewData(BizInfoBean bean)
	{
		if(bean != null)
		{
			tvs[1].setText(bean.getBusinessname());
			tvs[2].setText(bean.getServicephone());
			tvs[3].setText(bean.getServiceaddr());
			tvs[4].setText(bean.getServicekeywords());
			tvs[6].setText(bean.getServiceintro());
			tvs[7].setText(bean.getServiceURL());
			mLocation = new MLocation();
			try
			{
				mLocation.Latitude = Double.parseDouble(bean.getServiceLat());
				mLocation.Longitude = Double.parseDouble(bean.getServiceLon());
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			mLocation.Address = bean.getServiceaddr();
			// A stored score of 0 falls back to the bean's value, e.g. stored 0 and bean " 12 "
			// give the label "当前推介指数:12"; a non-zero stored score wins.
			int iScore = PersistenceDataUtil.getBizRecommanScore();
			if(iScore == 0)
			{
				String sScore = bean.getRecommendscore();
				if(sScore != null && sScore.trim().length() > 0)
				{
					iScore = Integer.parseInt(sScore.trim());
				}
			}
			String strScore = "当前推介指数:"+iScore;
			tv_score.setText(strScore);
			String idPic = bean.getContactidpicUrl();
			ImageView imgIdPic = (ImageView)  findViewById(R.id.biz_portrait);
			if(idPic != null && idPic.trim().length() > 0)
			{
				LoadImageTask idPicTask = new LoadImageTask(UriConfig.getBizPhoto(),Http.getBizPicDir()+idPic,imgIdPic);
				idPicTask.execute("");
			}
			String certPic = bean.getZhizhaopicUrl();
			ImageView imgCertPic = (ImageView)  findViewById(R.id.biz_cert);
			if(certPic != null && certPic.trim().length() > 0)
			{
				LoadImageTask certPicTask = new LoadImageTask(UriConfig.getLicencePhoto(),Http.getBizPicDir()+certPic,imgCertPic);
				certPicTask.execute("");
			}
			// Checks binding only while the persisted flag is false, so a known-bound account
			// makes no extra request.
			if(!PersistenceDataUtil.isOpenidBind()) loadOpenidBindTask();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration is limited to the resumed state, so onInfoUpdate fires only while the
		// screen is in front; pausing also hides any bind prompt.
		BusProvider.getInstance().register(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		closeBindDg();
		BusProvider.getInstance().unregister(this);
	}

	@Subscribe
	public void onInfoUpdate(BizInfoUpdateEvent event) {
		loadDataTask();
	}
	
	/**
	 * Asks the binding service whether the current account's mobile is bound. "true" is tested
	 * first, so a reply containing both words counts as bound. A reply with neither word leaves
	 * the flag unchanged. Code 3 is sent on both outcomes but skipped if an exception is thrown.
	 */
	private void loadOpenidBindTask()
	{
		new Thread()
		{
			public void run() {
				try{
					String url2="http://wx.shopbind.example/index.php?s=/addon/WeiSite/WeiSite/checkMobileForApp/mobile/"+PersistenceDataUtil.getCurAccount();
					String result2 = NetTaskUtil.getDataTaskSync(url2);
					if(result2 != null)
					{
						Log.e(TAG,"result:"+result2);
						result2 = result2.trim().toLowerCase();
						if(result2.contains("true"))
						{
							PersistenceDataUtil.setOpenidBind(true);
						}else if(result2.contains("false"))
						{
							PersistenceDataUtil.setOpenidBind(false);
						}
					}
					mHandler.sendEmptyMessage(3);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}; 
		}.start();
	}
	
	/**
	 * The prompt is built once and reused; it shows only while the activity is in front
	 * (bIsFront), and confirming opens the binding guide.
	 */
	private void showBindDg()
	{
		if(bIsFront)
		{
			if(promtDg == null)
			{
				promtDg = new PromptDialog(baseAct, new String[]{"提示","请在微信公众号中绑定收款账号"});
				promtDg.setConfirmListener(new PromptDialog.OnConfirmListener() {
					
					@Override
					public void onConfirm(String[] inputedData) {
						startActivity(new Intent(baseAct, BizGuideUI.class));
					}
				});
			}
			promtDg.show();
		}
	}
	
	private void closeBindDg()
	{
		if(promtDg != null)promtDg.dismiss();
	}
	
	/**
	 * One dialog serves every text field. The titles passed at construction are used only the
	 * first time, so setTitle and setEditText refresh the label and current text on each call. On
	 * confirm the soft keyboard is hidden if active and the first entered value is applied; an
	 * empty array shows an error toast and keeps the dialog open.
	 */
	private void inputInfo(int index)
	{
		inputIndex = index;
		if(inputDialog == null)
		{
			String[] titles = new String[]{BIZ_INFO[index], tvs[index].getText().toString()};
			BizInputDialog.OnConfirmListener listener = new BizInputDialog.OnConfirmListener() {
				
				@Override
				public void onConfirm(String[] inputedData) {
				    InputMethodManager imm = (InputMethodManager) baseAct.getSystemService(INPUT_METHOD_SERVICE);       
			        boolean isOpen=imm.isActive();
			        if(isOpen)
			        {
			        	imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
			        }
					if(inputedData != null && inputedData.length > 0)
					{
						setInputText(inputedData[0]);
						inputDialog.dismiss();
					}else{
						showToastTips("输入有误，请检查输入");
					}
				}
			};
			inputDialog = new BizInputDialog(baseAct, titles);
			inputDialog.setConfirmListener(listener);
		}
		inputDialog.setTitle(BIZ_INFO[index]);
		inputDialog.setEditText(tvs[index].getText().toString());
		inputDialog.show();
	}
	
	/**
	 * Blank input is ignored, so a field cannot be cleared through the dialog.
	 */
	private void setInputText(String text)
	{
		if(text != null && text.trim().length() > 0)
		{
			if(inputIndex == 5)
			{
				tvs[4].setText(text);
			}else{
				tvs[inputIndex].setText(text);
			}
		}
	}
	
	/**
	 * The shared picture dialog is built with whichever path is requested first; the static
	 * setPicPath call retargets it on every open, which is how one dialog serves both photos. The
	 * numbers passed to its constructor are the request codes handled in onActivityResult.
	 */
	private void selectBizPhoto()
	{
		String headPath = UriConfig.getBizPhoto();
		if(imgChosDialog == null) imgChosDialog = new ImgChosDialog(baseAct, R.style.ImgChosDialogTheme, headPath, 10, 20, 50);
		ImgChosDialog.setPicPath(headPath);
		imgChosDialog.show();
	}
	
	private void selectBizCertPhoto()
	{
		String headPath = UriConfig.getLicencePhoto();
		if(imgChosDialog == null) imgChosDialog = new ImgChosDialog(baseAct, R.style.ImgChosDialogTheme, headPath, 10, 20, 50);
		ImgChosDialog.setPicPath(headPath);
		imgChosDialog.show();
	}
	
	/**
	 * Reads the submitted values straight from the views, so placeholder text that passed
	 * checkCondition would be sent as is; coordinates come from mLocation, whether set by
	 * setViewData or by the location picker.
	 */
	private Map<String, String> initTxParams()
	{
		final Map<String, String> params = new HashMap<String, String>();
		params.put("username", PersistenceDataUtil.getCurAccount());
		params.put("password", XWDataCenter.getWEBAccessPassword());
		params.put("businessname", tvs[1].getText().toString().trim());
		params.put("servicephone", tvs[2].getText().toString().trim());
		params.put("serviceaddr", tvs[3].getText().toString().trim());
		params.put("servicekeywords", tvs[4].getText().toString().trim());
		params.put("serviceintro", tvs[6].getText().toString().trim());
		params.put("service_URL", tvs[7].getText().toString().trim());
		params.put("service_lat", mLocation.Latitude+"");
		params.put("service_lon", mLocation.Longitude+"");
		params.put("contactname", NONE_VALUE);
		params.put("contacttitle", NONE_VALUE);
		params.put("contactphone", NONE_VALUE);
		params.put("contactemail", NONE_VALUE);
		params.put("contactid", NONE_VALUE);
		return params;
	}
	
	/**
	 * Both files come from the fixed paths the photo flow writes to; checkCondition confirms they
	 * exist before submit.
	 */
	private Map<String, File> initFileParams()
	{
		final Map<String, File> params = new HashMap<String, File>();
		params.put("zhizhaopic", new File(UriConfig.getLicencePhoto()));
		params.put("contactidpic", new File(UriConfig.getBizPhoto()));
		return params;
	}
	
	/**
	 * Only IOException is mapped to the connection-failure message. A non-null body counts as
	 * success whatever it contains, and it is followed by a profile re-fetch.
	 */
	private void loadBizSubmitTask()
	{
		
		if(!XWDataCenter.isServConnect())
		{
			showToastTips("连接失败，请稍后重试!");
		}else{
			final Map<String, String> txparams = initTxParams();//文本参数
			final Map<String, File> files = initFileParams();//图片文件参数
			baseAct.showPlg("提交中...");
			new Thread(){
				public void run() {
					try
					{
						String url = Http.getBizApplyUrl();
						String reString = NetTaskUtil.post(url, txparams, files);
						if(reString != null)
						{
							Message mg = mHandler.obtainMessage();
							mg.obj = "ok";
							mg.what = 2;
							mHandler.sendMessage(mg);
						}else{
							String reString1 =  "连接失败，请稍后再试!";
							Message mg = mHandler.obtainMessage();
							mg.obj = reString1;
							mg.what = 1;
							mHandler.sendMessage(mg);
						}
					}catch(IOException e)
					{
						String reString1 =  "连接失败，请稍后再试!";
						Message mg = mHandler.obtainMessage();
						mg.obj = reString1;
						mg.what = 1;
						mHandler.sendMessage(mg);
						e.printStackTrace();
					}
				};
			}.start();
		}
	}
	
	/**
	 * Requires both photos, then every non-null text view to hold something other than blank or
	 * the "未填写" placeholder; it reports the first problem found and returns false.
	 */
	private boolean checkCondition()
	{
		boolean z = false;
		if(!UriConfig.hasBizPhoto())
		{
			baseAct.showToastTips("请选择店铺形象照片");
		}else if(!UriConfig.hasLicencePhoto())
		{
			baseAct.showToastTips("请选择营业执照");
		}else{
			for(TextView tv:tvs)
			{
				if(tv != null)
				{
					String text = tv.getText().toString().trim();
					if(text.length() < 1 || text.equals("未填写"))
					{
						baseAct.showToastTips("请填写完善的信息");
						return z;
					}
				}
			}
			z = true;
		}
		return z;
	}
	
	@Override
	public void onClick(View v) {
		// Tapping the empty-state panel reveals the menu so a merchant without a cached profile
		// can start filling it in.
		if(v == ll_nomsg)
		{
			ll_nomsg.setVisibility(View.GONE);
			ll_setting_menu.setVisibility(View.VISIBLE);
		}else if(v.getId() == R.id.layoutTop){//店铺形象
			selectBizPhoto();
		}else if(v.getId() == R.id.layoutcert)//营业执照
		{
			selectBizCertPhoto();
		}else if(v.getId() == R.id.layout01){
			inputInfo(1);
		}else if(v.getId() == R.id.layout02){
			inputInfo(2);
		}else if(v.getId() == R.id.layout03){
			pickLocation();
		}else if(v.getId() == R.id.layout04){
			showWheelDg();
		}else if(v.getId() == R.id.layout05){
			if(checkCondition())
			{
				loadBizSubmitTask();
			}
		}else if(v.getId() == R.id.layout06)
		{
			inputInfo(6);
		}else if(v.getId() == R.id.ll_readme)
		{
			String url = "file:///android_asset/"+"readme.html";
			WebUI.openWeb(baseAct, url);
		}else if(v.getId() == R.id.layoutweb)
		{
			inputInfo(7);
		}else if(v.getId() == R.id.ll_rule)
		{
			String url = "file:///android_asset/"+"biz_rule.html";
			WebUI.openWeb(baseAct, url);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.e(TAG,"onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Codes 10, 20 and 50 match the numbers given to ImgChosDialog; each path ends with
			// the picture at ImgChosDialog.getPicPath() before handleSelectPhoto runs. 0x1001 is
			// the code pickLocation uses.
			switch (requestCode) {
			case 10:
				handleSelectPhoto(true);
				break;
			case 20:
				if (data != null) {
					// The returned intent is handed to Util.getIntentPic along with the dialog's
					// target path.
					Util.getIntentPic(baseAct, data, ImgChosDialog.getPicPath());
					handleSelectPhoto(true);
				}
				break;
			case 50:
				if (data != null) {
					// The returned content Uri is resolved to a file path and copied to the
					// dialog's target path; an unresolved path or a missing file leaves the
					// preview unchanged.
					String mAlbumPicturePath = MediaStoreUtil.getPath(getApplicationContext(),
							data.getData());
					if (mAlbumPicturePath != null) {
						File srcFile = new File(mAlbumPicturePath);
						if (srcFile.exists()) {
							Util.copyFile(srcFile, ImgChosDialog.getPicPath());
							handleSelectPhoto(true);
						}
					}
				}
				break;
			case 0x1001:
				if(data != null && data.getExtras() != null)
				{
					Object ob = data.getExtras().get("location");
					if(ob != null)
					{
						MLocation mLocation = (MLocation)ob;
						setPickLocation(mLocation);
					}
				}
				break;

			default:
				break;
			}
	
		}
	}
	
	/**
	 * Passes the saved file and a path with "tmp" appended to Util.compressImgFile, then refreshes
	 * whichever preview matches the current target path; a missing file does nothing.
	 */
	private void handleSelectPhoto(boolean bcompress) {
		String savePath = ImgChosDialog.getPicPath();
		if (savePath != null) {
			File out = new File(savePath);
			if (out.exists()) {
				Log.e(TAG, "file size:" + out.length());
				if (bcompress) {
					Util.compressImgFile(savePath, savePath + "tmp");
				}
				setSelectPhoto();
			}
		}
	}
	
	/**
	 * Replaces the whole location, including coordinates later sent by initTxParams, and shows its
	 * address in the address view.
	 */
	public void setPickLocation(MLocation mLocation)
	{
		this.mLocation = mLocation;
		tvs[3].setText(this.mLocation.Address);
	}
	
	/**
	 * Picks the preview by comparing the dialog's current save path with the two photo paths, so
	 * the static path set before opening the dialog decides which image is updated.
	 */
	public void setSelectPhoto() {
		if(ImgChosDialog.SAVE_PATH.equals(UriConfig.getBizPhoto())){//店铺形象
			String headPath = UriConfig.getBizPhoto();
			File photo = new File(headPath);
			if(photo.exists())
			{
				ImageView icon = (ImageView)  findViewById(R.id.biz_portrait);
				icon.setImageResource(0);
				Bitmap bitmap = ImageUtils.getImageThumbnail(photo
						.getAbsolutePath(), 240, 160);
				icon.setImageBitmap(bitmap);
			}
		}else if(ImgChosDialog.SAVE_PATH.equals(UriConfig.getLicencePhoto()))//营业执照
		{
			String headPath = UriConfig.getLicencePhoto();
			File photo = new File(headPath);
			if(photo.exists())
			{
				ImageView icon = (ImageView)  findViewById(R.id.biz_cert);
				icon.setImageResource(0);
				Bitmap bitmap = ImageUtils
						.getImageThumbnail(photo.getAbsolutePath(), 240, 160);
				icon.setImageBitmap(bitmap);
			}
		}
	}
	
	private void pickLocation()
	{
		Intent intent = new Intent(baseAct,PickLocationUI.class);
		baseAct.startActivityForResult(intent, 0x1001);
	}
	
	/**
	 * Built once and reused. Choosing "其他" opens the free-text input for index 5, while any other
	 * choice is written straight into the scope view.
	 */
	private void showWheelDg()
	{
		if(wheelDg == null)
		{
			String[] titles = new String[]{"经营范围","餐饮","酒店","汽车维修","加油站","休闲娱乐","培训机构","停车场","运动健身","商场购物","金融","景点","电影","其他"};
			wheelDg = new WheelDialog(baseAct, titles);
			wheelDg.setConfirmListener(new WheelDialog.OnConfirmListener() {
				
				@Override
				public void onConfirm(String[] inputedData) {
					wheelDg.dismiss();
					if(inputedData != null && inputedData.length > 0)
					{
						String tx = inputedData[0];
						if(tx.equals("其他")) 
						{
							inputInfo(5);
						}else{
							tvs[4].setText(tx);
						}
					}
				}
			});
		}
		wheelDg.show();
	}
	
	/**
	 * Fetches the profile, URL-decodes it as GBK and caches it under the same "biz_personal" plus
	 * account key that loadDataTask reads. It then re-checks binding if still unbound. Each path,
	 * including no connection and a caught exception, ends with code 1, which closes the progress
	 * dialog.
	 */
	private void loadBizPersernal()
	{
		if(!XWDataCenter.isServConnect())
		{
			mHandler.sendEmptyMessage(1);
		}else{
			new Thread(){
			public void run() {
				try{
				String url = Http.getBizUrl()+ "?username="+PersistenceDataUtil.getCurAccount()
						+ "&password=" + XWDataCenter.getWEBAccessPassword();
				Log.e("loadBizPersernal","url:"+Http.getBizUrl());
				String result= NetTaskUtil.getDataTaskSync(url);
				if (null != result)
				{
					Log.e("LoginHandle","loadBizPersernal result"+result);
					 ACache acache = ACache.get(MainApplication
								.getInstance());
					 acache.put("biz_personal"+ PersistenceDataUtil
									.getCurAccount(),  URLDecoder.decode(result,"GBK"));
					
				}
				if(!PersistenceDataUtil.isOpenidBind())
				{
					String url2="http://wx.shopbind.example/index.php?s=/addon/WeiSite/WeiSite/checkMobileForApp/mobile/"+PersistenceDataUtil.getCurAccount();
					String result2 = NetTaskUtil.getDataTaskSync(url2);
					if(result2 != null)
					{
						result2 = result2.trim().toLowerCase();
						if(result2.contains("true"))
						{
							PersistenceDataUtil.setOpenidBind(true);
						}else if(result2.contains("false"))
						{
							PersistenceDataUtil.setOpenidBind(false);
						}
					}
				}
				mHandler.sendEmptyMessage(1);
				}catch(Exception e)
				{
					mHandler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}; 
		}.start();
		}
	}
}
