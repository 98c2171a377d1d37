/*
 * Shows a mileage leaderboard, the user's own monthly distance and share points, and lets the user
 * share a distance page to a chat session or timeline through the IWXAPI SDK. onCreate builds the
 * views, then loadData runs a background task that fills three response strings from ACache or, on
 * a cache miss, from blocking HTTP calls. When the task ends, message 1 on mHanlder parses those
 * strings on the main thread and updates the list, the distance text and the stored score. Share
 * results arrive later as ShareResultEvent on the bus, which adds a point to shareScore and
 * PersistenceDataUtil.
 */
package talvevan.android.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.adapter.DistanceListAdapter;
import talvevan.android.bean.DistanceBean;
import talvevan.android.bean.DistanceInfoResult;
import talvevan.android.bean.ShareScoreBean;
import talvevan.android.bean.ShareScoreResult;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.ShareResultEvent;
import talvevan.android.ui.base.SwipeBackBaseUI;
import talvevan.android.util.ACache;
import talvevan.android.util.GsonUtil;
import talvevan.android.util.NetTaskUtil;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.ShareConstants;
import talvevan.android.view.LoadingDialog;

import ydx.android.R;

public class DistanceShareUI extends SwipeBackBaseUI implements View.OnClickListener	
{	
	public static final String TAG = DistanceShareUI.class.getSimpleName();
	private String shareUrl = "http://www.distance-service.example/a2buser/usericons/distanceshare/distanceshare.php?username=";
	private String top10Url = "http://www.distance-service.example/a2buser/usericons/distancetop10.php";
	private String myDistUrl = "http://www.distance-service.example/a2buser/usericons/distancemy.php";
	private String myScoreUrl = "http://www.distance-service.example/a2buser/usericons/ShareGiftResult.php";
	private ListView friendsLv;
	private List<DistanceBean> listData = new ArrayList<DistanceBean>();
	private DistanceListAdapter listAdapter;
	private IWXAPI api;
	/**
	 * Raw response bodies for the top-ten list, own distance and share score; they are written on
	 * the background thread and read only after onPostExecute posts message 1.
	 */
	private String tenTopResult,myDistResult,myScoreResult;
	/**
	 * First entry of the own-distance response; sendWCReq and sendWCFriendReq read it to put the
	 * distance into the share title.
	 */
	private DistanceBean distanceBean;
	/**
	 * Score loaded from the server; onShareResult increments it and saves it through
	 * PersistenceDataUtil.
	 */
	private int shareScore = 0;
	private TextView tx_mydistance,tx_sharescore;
	/**
	 * Static, so it keeps its value beyond this screen; only the timeline share sets it to true.
	 */
	public static boolean bShareDistance = false;
	
	private LoadingDialog loadlg = null;
	/**
	 * Only message 1 is handled; it turns the three cached or fetched strings into UI state.
	 */
	private Handler mHanlder = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Messages can arrive after onDestroy, when the views must not be touched.
			if (bIsDestroy)
			{
				return;
			}
			switch (msg.what)
			{
			case 1:
				try {
					// Strings of length 0 or 1 after trimming are skipped, so an empty body leaves
					// the list unchanged.
					if(tenTopResult!= null && tenTopResult.trim().length() > 1){
						DistanceInfoResult resultBean = GsonUtil.GsonToBean(tenTopResult,DistanceInfoResult.class);						
						if(resultBean.getResult() != null){
							listData.clear();
							listData.addAll(resultBean.getResult());
							listAdapter.notifyDataSetChanged();
						}
					}
					if(myDistResult != null && myDistResult.trim().length() > 1){
							DistanceInfoResult resultBean = GsonUtil.GsonToBean(myDistResult,DistanceInfoResult.class);						
							if(resultBean.getResult() != null && resultBean.getResult().size() > 0){
								distanceBean = resultBean.getResult().get(0);
								if(distanceBean != null && distanceBean.getDistance() != null){
									String distanceStr = "0.0km";
									if(distanceBean.getDistance() != null && distanceBean.getDistance().trim().length() > 0){
										// The server value is scaled by 0.001 and formatted with
										// one decimal, for example "12345" gives 12.345 and shows
										// "12.3km".
										double distance = Double.parseDouble(distanceBean.getDistance()) * 0.001;
										DecimalFormat df = new DecimalFormat("0.0");
										distanceStr = df.format(distance)+"km";
									}
									tx_mydistance.setText(""+distanceStr);
								}
							}
					}
					if(myScoreResult != null && myScoreResult.trim().length() > 1){
						ShareScoreResult scoreBeans = GsonUtil.GsonToBean(myScoreResult,ShareScoreResult.class);		
						
						if(scoreBeans != null && scoreBeans.getResult() != null && scoreBeans.getResult().size() > 0){
							ShareScoreBean bean = scoreBeans.getResult().get(0);
							
							if(bean != null){
								String strScore = bean.getScore();
								if(strScore != null && strScore.trim().length() > 0){
									// A non-numeric score throws here; the catch below then skips
									// saving and the score text update.
									shareScore = Integer.parseInt(strScore);
								}
								// The score is saved before setScoreTv, which reads it back from
								// PersistenceDataUtil and not from shareScore.
								PersistenceDataUtil.setBizScore(shareScore);
								setScoreTv();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_distance_share);
		initView();
		loadData();
		BusProvider.getInstance().register(this);
	}
	
	/**
	 * A result containing "Error:" only shows a toast; any other non-null result adds one point,
	 * saves it and refreshes the score text.
	 */
	@Subscribe
	public void onShareResult(ShareResultEvent event) 
	{
		if(event != null && event.result != null){
			if(event.result.contains("Error:")){
				showToastTips("分享成功!");
			}else{
				showToastTips("分享成功，增加一积分!");
				shareScore++;
				PersistenceDataUtil.setBizScore(shareScore);
				tx_sharescore.setText(""+PersistenceDataUtil.getBizScore()+"分");	
			}
		}
	}
	
	/**
	 * Loads data only when the connection status is 1; otherwise it shows a toast and closes the
	 * screen.
	 */
	private void loadData()
	{
		if (null != XWDataCenter.xwDC
				&& XWDataCenter.xwDC.iServerConnectStatus == 1)
		{
			new AsyncTask<String, Integer, String>()
			{

				@Override
				protected String doInBackground(String... arg0)
				{
					// Each of the three values is fetched over the network only when its cache
					// entry is missing, so a hit skips that request.
					ACache cache = ACache.get(MainApplication.getInstance());
					tenTopResult = cache.getAsString("distance_ten_top");
					if(tenTopResult == null){
						loadTenTop();
					}
					
					myDistResult = cache.getAsString("my_distance_data");
					if(myDistResult == null){
						loadMYDistData();
					}
					
					myScoreResult = cache.getAsString("my_share_score");
					if(myScoreResult == null){
						loadShareScore();
					}
					return null;
				}

				// Runs on the main thread after doInBackground, so the fields are set before
				// message 1 is handled; the loading dialog opened in onPreExecute is closed here.
				protected void onPostExecute(String result)
				{
					super.onPostExecute(result);
					if(!bIsDestroy)
					{
						mHanlder.sendEmptyMessage(1);
						disPlg();
					}
				}

				@Override
				protected void onPreExecute()
				{
					super.onPreExecute();
					showPlg();
				}

			}.execute("");
		}
		else
		{
			showToastTips("连接失败，请稍后重试!");
			baseAct.finish();
		}
	}
	
	private void initView()
	{
		ImageView ivRight = (ImageView) findViewById(R.id.type_select);
		// Clears the old image before setting the share-rules icon on the reused title bar button.
		ivRight.setImageResource(0);
		ivRight.setVisibility(View.VISIBLE);
		ivRight.setImageResource(R.drawable.icon_sharerule);
		ivRight.setOnClickListener(this);
		
		tx_mydistance = (TextView)findViewById(R.id.tx_mydistance);
		tx_sharescore = (TextView)findViewById(R.id.tx_sharescore);
		
		findViewById(R.id.back).setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText("里程排行");	
		findViewById(R.id.ll_wc).setOnClickListener(this);
		findViewById(R.id.ll_wcircle).setOnClickListener(this);
		friendsLv = (ListView) findViewById(R.id.lv);
		
		// The adapter holds listData itself, so message 1 refills that same list in place and then
		// calls notifyDataSetChanged.
		listAdapter = new DistanceListAdapter(listData, baseAct);
		friendsLv.setAdapter(listAdapter);
	}

	void initShare()
	{
		regToWx(); 
	}
	/**
	 * Creates and registers the SDK instance once; later calls keep the existing api.
	 */
	private void regToWx() 
	{ 
		if(api==null)
		{
			// 通过WXAPIFactory工厂，获取IWXAPI的实例  
			api = WXAPIFactory.createWXAPI(this, ShareConstants.WC_APP_ID);
			// 将该app注册到微信  
			api.registerApp(ShareConstants.WC_APP_ID);  
		}
	} 
	
	/**
	 * Sends the page URL to a single chat session; the title falls back to a fixed text when
	 * distanceBean is null.
	 */
	private void sendWCReq(String text)
	{	
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = text;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		String title = "e道伴侣晒里程就有奖！本月我已平安行驶1km!";
		if(distanceBean != null){
			String distanceStr = "0.0km";
			if(distanceBean.getDistance() != null && distanceBean.getDistance().trim().length() > 0){
				double distance = Double.parseDouble(distanceBean.getDistance()) * 0.001;
				DecimalFormat df = new DecimalFormat("0.0");
				distanceStr = df.format(distance)+"km";
			}
			title = "e道伴侣晒里程就有奖！本月我已平安行驶"+distanceStr+"!";
		}
		msg.title = title;
		msg.description = "e道伴侣,聪明语音副驾驶，开车安全又轻松!导航，对讲，救援等贴身服务,车行天下无忧!";
		
		// The app icon is decoded on every share to serve as the thumbnail.
		msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();  
		req.transaction = buildTransaction("webpage");  
		req.message = msg;  
		req.scene = SendMessageToWX.Req.WXSceneSession;  
		// 调用api接口发送数据到微信  
		api.sendReq(req);
	}
	
	/**
	 * Same message as sendWCReq, but the scene is WXSceneTimeline, so it posts to the timeline.
	 */
	private void sendWCFriendReq(String text)
	{	
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = text;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		String title = "e道伴侣晒里程就有奖！本月我已平安行驶1km!";
		if(distanceBean != null){
			String distanceStr = "0.0km";
			if(distanceBean.getDistance() != null && distanceBean.getDistance().trim().length() > 0){
				double distance = Double.parseDouble(distanceBean.getDistance()) * 0.001;
				DecimalFormat df = new DecimalFormat("0.0");
				distanceStr = df.format(distance)+"km";
			}
			title = "e道伴侣晒里程就有奖！本月我已平安行驶"+distanceStr+"!";
		}
		msg.title = title;
		msg.description = "e道伴侣,聪明语音副驾驶，开车安全又轻松!导航，对讲，救援等贴身服务,车行天下无忧!";
		
		msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
		
        SendMessageToWX.Req req = new SendMessageToWX.Req();  
        req.transaction = buildTransaction("webpage");  
        req.message = msg;  
        req.scene = SendMessageToWX.Req.WXSceneTimeline;  
        // 调用api接口发送数据到微信  
        api.sendReq(req); 
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.e(TAG, "onDestroy");
		// Unregistering from the bus stops ShareResultEvent calls after the screen is gone.
		BusProvider.getInstance().unregister(this);
		if(mHanlder != null)
		{
			mHanlder.removeMessages(3);
			mHanlder = null;
		}
		// The SDK instance exists only if a share button was pressed.
		if(api != null)
		{
			api.unregisterApp();
	        api.detach();
		}
	}
	
	/**
	 * Makes a unique transaction id from the type and the current milliseconds, for example
	 * "webpage" followed by the millisecond count.
	 */
	private String buildTransaction(final String type)  
    {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.back)
		{
			baseAct.finish();
		}
		else if(v.getId() == R.id.ll_wc)
		{
			if(api == null)
			{
				initShare();
			}
			
			// The shared link is shareUrl followed by the current account name, so each user
			// shares a page for their own account.
			sendWCReq(shareUrl+PersistenceDataUtil.getCurAccount());
		}
		else if(v.getId() == R.id.ll_wcircle)
		{
			if(api == null)
			{
				initShare();
			}
			bShareDistance = true;
			sendWCFriendReq(shareUrl+PersistenceDataUtil.getCurAccount());
		}else if(v.getId() == R.id.type_select){
			Intent intent = new Intent(baseAct, DistanceShareDgUI.class);
			// NEW_TASK lets the rules screen start from baseAct as its context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		disPlg();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		setScoreTv();
	}

	/**
	 * Reads the stored score so onResume shows any change saved while the screen was paused.
	 */
	private void setScoreTv(){
		String text = ""+PersistenceDataUtil.getBizScore()+"分";	
		tx_sharescore.setText(text);
	}
	
	/**
	 * Blocking call, run only from doInBackground; the decoded body is cached under
	 * "distance_ten_top" with an expiry argument of 10.
	 */
	private void loadTenTop()
	{
		try 
		{
			tenTopResult = NetTaskUtil.getDataTaskSync(top10Url);
			if(tenTopResult != null)
			{
				// The response is URL-decoded as GBK before it is cached and parsed as JSON.
				tenTopResult = URLDecoder.decode(tenTopResult, "GBK");
				Log.e("LoginHandle", "loadBizPersernal result" + tenTopResult);
				ACache acache = ACache.get(MainApplication.getInstance());
				acache.put("distance_ten_top", tenTopResult,10);
			}
		} 
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the score URL from the account, encoded as GBK, and the web access password; the
	 * decoded body is cached under "my_share_score" with an expiry argument of 20.
	 */
	private void loadShareScore()
	{
		try {
			myScoreUrl = myScoreUrl+"?usernumber="+URLEncoder.encode(PersistenceDataUtil.getCurAccount(), "gbk")+	
						"&pwd=" + XWDataCenter.getWEBAccessPassword();
			// the password is masked before logging
			Log.e(TAG, "url:"+myScoreUrl.replaceAll("pwd=[^&]*", "pwd=***"));
			myScoreResult = NetTaskUtil.getDataTaskSync(myScoreUrl);
			if(myScoreResult != null){
				myScoreResult = URLDecoder.decode(myScoreResult, "GBK");
				Log.e(TAG, "loadShareScore:"+myScoreResult);
				ACache acache = ACache.get(MainApplication.getInstance());
				acache.put("my_share_score", myScoreResult,20);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Like loadShareScore, but it queries the own-distance URL and caches the result under
	 * "my_distance_data".
	 */
	private void loadMYDistData()
	{
		try 
		{
			myDistUrl = myDistUrl+"?username="+URLEncoder.encode(PersistenceDataUtil.getCurAccount(), "gbk")+	
						"&password=" + XWDataCenter.getWEBAccessPassword();
			// the password is masked before logging
			Log.e(TAG, "url:"+myDistUrl.replaceAll("password=[^&]*", "password=***"));
			myDistResult = NetTaskUtil.getDataTaskSync(myDistUrl);
			if(myDistResult != null)
			{
				myDistResult = URLDecoder.decode(myDistResult, "GBK");
				Log.e("LoginHandle", "loadBizPersernal result" + myDistResult);
				ACache acache = ACache.get(MainApplication.getInstance());
				acache.put("my_distance_data", myDistResult,20);
			}
		} 
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Reuses the dialog if one exists; exceptions from show are caught and printed, so a failed
	 * show does not end the screen.
	 */
	public void showPlg(){
		try {
			if(loadlg== null){
				loadlg= new LoadingDialog(baseAct,"");
			}
			loadlg.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Dismisses and drops the dialog, so the next showPlg makes a new one; onPause calls it too,
	 * so no dialog stays up while the screen is away.
	 */
	@Override
	public void disPlg(){
		try {
			if(loadlg!= null){
				loadlg.dismiss();
				loadlg= null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
