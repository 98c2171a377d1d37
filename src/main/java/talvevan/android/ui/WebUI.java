/*
 * Shows web pages in one WebView inside an activity that also serves as the Cordova host, so
 * plugins can reach the activity and a thread pool and get activity results back. Intent extras or
 * a LoadWebUrlEvent supply the URL, and the extras can also toggle the title and bottom bars and
 * open a share popup. Link loads pass through the inner WebViewClient, which handles custom-scheme
 * links, records a URL history and may reset navigation after a back press. The chrome client
 * subclass drives the progress bar, fullscreen video and the title and icon used for sharing.
 * onActivityResult sends results to a friend-share branch and then to the page's file upload
 * callbacks or a registered plugin, and onDestroy tears down audio and the WebView.
 */
package talvevan.android.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

import talvevan.android.FriendNodeInfo;
import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.ChatMsgBean;
import talvevan.android.bean.ShareBean;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.LoadWebUrlEvent;
import talvevan.android.bus.event.WebCloseEvent;
import talvevan.android.util.MediaStoreUtil;
import talvevan.android.util.MessageOperateUtil;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.UriConfig;
import talvevan.android.util.WebUtil;
import talvevan.android.view.JCordovaChromeClient;
import talvevan.android.view.MorePopupView;
import talvevan.android.view.PopShareViewHelper;

import ydx.android.R;

/**
 * The activity is its own click listener for the toolbar and bottom-bar buttons and its own touch
 * listener for swipe tracking, and it implements CordovaInterface so plugins receive this
 * activity, the thread pool and routed activity results.
 */
public class WebUI extends BaseUI implements CordovaInterface, View.OnClickListener , View.OnTouchListener {

    @BindView(R.id.layout_web) FrameLayout webLayout;
    @BindView(R.id.fab) FloatingActionButton mFloatingActionButton;
    @BindView(R.id.myqr_title) RelativeLayout titleBar;
    @BindView(R.id.ll_bottom) LinearLayout bottomBar;
    @BindView(R.id.loading_view) View mLoadingView;
    String TAG = WebUI.class.getSimpleName();
    private WebView mWebView;
    /**
     * Created in setWebChromeClientClient during onCreate; startActivityForResult and
     * onActivityResult both dereference it, so it must exist before either runs.
     */
    JCordovaChromeClient webClient;// 仅此一个webclient。防止覆盖。所有startactivtyForresult均用这的来操作
    /**
     * Returned to plugins by getThreadPool; a cached pool creates threads as tasks arrive and
     * reuses idle ones.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Called when a message is sent to plugin.
     *
     * @param id      The message id
     * @param data    The message data
     * @return Object or null
     */
    public Object onMessage(String id, Object data) {
        // No plugin messages are handled here, so every id gets null.
        return null;
    }
    /**
     * Public and static so other code can check whether a web screen is open; set true at the end
     * of onCreate and false in onDestroy.
     */
    public static boolean WEB_ON =false;
    /**
     * Activities and other important classes to remember.
     */
    protected CordovaPlugin activityResultCallback = null;
    protected boolean activityResultKeepRunning;
    protected int activityResultRequestCode;

    protected boolean keepRunning = true;

    /**
     * Restarted with the intent URL in getIntentData and appended to by shouldOverrideUrlLoading;
     * entry 0 is the URL that navigation falls back to when the page asks again for the URL left
     * by a back press.
     */
    private ArrayList<String> loadHistoryUrls = new ArrayList<>();

    /**
     * Holds the URL being left by webGoBack; shouldOverrideUrlLoading compares later requests
     * against it and clears it after a match.
     */
    private String preUrl;

    /**
     * Set by webRefresh so that shouldOverrideUrlLoading does not record the next URL it
     * intercepts; that method resets the flag.
     */
    private boolean isReload =false;
    /**
     * Guards the analytics event in onResume so it fires only once per activity instance.
     */
    private boolean bMobclick =false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on hardware acceleration for the whole window, which covers the WebView and the
        // fullscreen video container.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.ui_web);
        // Binding must happen before initView and initWebView, because they use webLayout and
        // mFloatingActionButton, which stay null until bound.
        ButterKnife.bind(this);
        initView();
        initWebView();
        // Extras are read only after the WebView has its clients, so the first page already
        // reports progress and titles to the chrome client.
        getIntentData(getIntent());

        // Lets onLoadWebUrlEvent receive posted LoadWebUrlEvent objects; onDestroy unregisters.
        BusProvider.getInstance().register(this);
        WEB_ON =true;
    }
    private void displayView(View view ,boolean display){
        // GONE rather than INVISIBLE, so a hidden bar also gives up its layout space.
        if(display){
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.GONE);
        }
    }
    private void getIntentData(Intent intent) {
        if(intent!=null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                // A bar changes only when its key is present, so an intent without the key keeps
                // the bar's current state; the true default matters only when the key holds a
                // non-boolean value.
                if(data.containsKey("WEB_KEY_SHOW_BOTTOM_BAR")){
                    displayView(bottomBar ,data.getBoolean("WEB_KEY_SHOW_BOTTOM_BAR",true));
                }
                if(data.containsKey("WEB_KEY_SHOW_TITLE_BAR")){
                    displayView(titleBar ,data.getBoolean("WEB_KEY_SHOW_TITLE_BAR",true));
                }
                // A present key replaces shareBean even with null, but the popup opens only for a
                // non-null bean; the bean stays in the field for the popup items and the 4353
                // result branch.
                if(data.containsKey("WEB_KEY_SHARE")){
                    shareBean = (ShareBean) data.getSerializable("WEB_KEY_SHARE");
                    if(shareBean!=null){
                        showPopShareView();
                    }
                }
                // A missing or empty URL leaves the page and history as they are; otherwise
                // history restarts with this URL as entry 0.
                String url = data.getString("WEB_KEY_URL");
                if (!TextUtils.isEmpty(url)) {
                    loadHistoryUrls.clear();
                    loadHistoryUrls.add(url);
                    loadUrl(url);
                }
            }
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        Log.e("main","web onNewIntent");
        // A new intent delivered to this running instance is handled like the first one, so a new
        // URL replaces the page and restarts the history.
        getIntentData(intent);
    }

    private void initView() {
        findViewById(R.id.tx_more).setOnClickListener(this);
        videoview = ((FrameLayout) findViewById(R.id.video_view));
        findViewById(R.id.myqr_back).setOnClickListener(this);
        wsq_probar = (ProgressBar) findViewById(R.id.wsq_probar);
        // The WebView is built in code and added to webLayout rather than inflated, and
        // destroyWebView removes it from webLayout before destroying it.
        mWebView = new WebView(this);
        mWebView.setVerticalScrollBarEnabled(false);
        webLayout.addView(mWebView);
        // The popup's share, copy and open-browser items are handled by itemsOnClick.
        menuWindow = new MorePopupView(this, itemsOnClick);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.img_go).setOnClickListener(this);
        findViewById(R.id.img_refresh).setOnClickListener(this);
    }

    private void initWebView() {
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // JavaScript, window opening, DOM storage and file and content URL access are enabled for
        // the pages; the app cache is kept in the app's cache directory and uses the default cache
        // mode.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setAppCachePath(getCacheDir()+"");
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Every link the page follows now goes through shouldOverrideUrlLoading below.
        mWebView.setWebViewClient(new webViewClient());
        setWebChromeClientClient();
        // Hidden at start; onTouch only ever hides it afterwards.
        mFloatingActionButton.setVisibility(View.GONE);
    }

    private void setWebChromeClientClient() {
        // Most overrides only call super; progress, fullscreen video, title and icon are the ones
        // that do local work.
        webClient = new JCordovaChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar turns INVISIBLE and the loading overlay GONE; any lower value
                // shows the bar again, but the overlay never comes back. For example 40 shows the
                // bar at 40, then 100 hides it, which also lets itemsOnClick act again.
                if (newProgress == 100) {
                    wsq_probar.setVisibility(View.INVISIBLE);
                    mLoadingView.setVisibility(View.GONE);
                } else {
                    if (View.INVISIBLE == wsq_probar.getVisibility()) {
                        wsq_probar.setVisibility(View.VISIBLE);
                    }
                    wsq_probar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                super.openFileChooser(uploadMsg, acceptType, capture);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                super.openFileChooser(uploadMsg, acceptType);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                super.openFileChooser(uploadMsg);
            }

            @Override
            public View getVideoLoadingProgressView() {
                // A blank view is handed to WebView as the loading indicator for video.
                return new View(WebUI.this);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.FROYO)
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber,
                                         String sourceID) {
                super.onConsoleMessage(message, lineNumber, sourceID);
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                                long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize,
                        totalUsedQuota, quotaUpdater);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onHideCustomView() {
                Log.e(TAG,"onHideCustomView");
                // Acts only while a fullscreen view is showing: it returns to portrait, removes
                // the view, tells WebView through the stored callback that the view is gone, then
                // shows the page again.
                if (xCustomView != null) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    xCustomView.setVisibility(View.GONE);
                    videoview.removeView(xCustomView);
                    xCustomView = null;
                    videoview.setVisibility(View.GONE);
                    if(xCustomViewCallback != null){
                        xCustomViewCallback.onCustomViewHidden();
                    }
                    mWebView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue,
                        result);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The page is hidden in both branches; when a fullscreen view is already showing,
                // the new one is refused at once through its own callback and the existing one
                // stays.
                mWebView.setVisibility(View.GONE);
                if (xCustomView != null) {
                    callback.onCustomViewHidden();
                } else {
                    videoview.addView(view);
                    xCustomView = view;
                    xCustomViewCallback = callback;
                    videoview.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void setWebView(CordovaWebView view) {
                super.setWebView(view);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Kept as the share title used by itemsOnClick.
                curTitle = title;
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                mIcon = icon;
                // When WebView passes a null icon, the current favicon is used instead, so shares
                // get a thumbnail when one exists; super still receives the original argument.
                if (mIcon == null) {
                    mIcon = mWebView.getFavicon();
                }
                super.onReceivedIcon(view, icon);
            }
        };
        mWebView.setWebChromeClient(webClient);
    }
    private void loadUrl(String url){
        Log.e("web","web url:"+url);
        // The null check covers calls after destroyWebView has cleared mWebView, such as a late
        // bus event.
        if(url!=null && mWebView!=null) {
            mWebView.loadUrl(url);
        }
    }
    @Override
    protected void onPause() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            try {
                // Calls the WebView's onPause through reflection; any failure is only printed and
                // the activity still pauses.
                mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[]) null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            try {
                // Resumes the WebView before super.onResume, the reverse of the order used in
                // onPause.
                mWebView.getClass().getMethod("onResume").invoke(mWebView, (Object[]) null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        super.onResume();
        if(!bMobclick) {
            bMobclick = true;
            // Sends a fixed analytics event id using the application context.
            MobclickAgent.onEvent(MainApplication.getInstance(), "login_3");
        }
    }
    private void webGoBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            // Remembers the page being left so shouldOverrideUrlLoading can spot a request that
            // leads straight back to it.
            preUrl = mWebView.getUrl();
            mWebView.goBack();
        }
    }

    private void webGoAhead() {
        if (mWebView != null && mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    private void webRefresh() {
        if (mWebView != null) {
            // The flag makes the next intercepted URL go unrecorded, so a refresh does not add a
            // duplicate history entry.
            isReload = true;
            mWebView.reload();
        }
    }
    @OnClick(R.id.fab)
    void fabOnClick() {
    }

    /**
     * onPageFinished sends what == 1 to this handler. For a URL containing a specific host,
     * WebUtil.captureHtml yields an audio URL that is played on a loop; any exception is printed
     * and the page stays as it is.
     */
    Handler mHandle =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1 && mWebView!=null){
                if(mWebView.getUrl()!=null) {
                    if (mWebView.getUrl().contains("eqxiu.com")) {
                        try {
                            String url = WebUtil.captureHtml(mWebView.getUrl());
                            if (url != null) {
                                try {
                                    // One player is reused: stop and reset put an existing player
                                    // back in the idle state so a new data source can be set, and
                                    // the first call creates it; prepare blocks until the source
                                    // is ready.
                                    if (mediaPlayer != null) {
                                        mediaPlayer.stop();
                                        mediaPlayer.reset();
                                    } else {
                                        mediaPlayer = new MediaPlayer();
                                    }
                                    mediaPlayer.setDataSource(url);
                                    mediaPlayer.prepare();
                                    mediaPlayer.setLooping(true);
                                    mediaPlayer.start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (mWebView.getUrl().contains("ydx://")) {


                    }
                }
            }
        }
    };
    /**
     * Released and set to null in destroyWebView.
     */
    private MediaPlayer mediaPlayer;
    /**
     * oldX and oldY hold the raw screen position of ACTION_DOWN, the base for every delta in the
     * gesture.
     */
    private int oldX, oldY, lastY, lastX;
    private int maxY , miniY;
    private String curTitle;
    private  boolean isShowFab ;
    private Bitmap mIcon;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Assumes the listener sits on a WebView; the hit test result is only logged.
        WebView.HitTestResult hr = ((WebView)v).getHitTestResult();
        Log.i("xyz ", "getExtra = "+hr.getExtra() + "\t\t Type=" + hr.getType());
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                oldX = (int) event.getRawX();
                oldY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getRawX() - oldX;
                int y = (int) event.getRawY() - oldY;
                // Compares squared deltas to avoid sign checks: dx = 30, dy = -80 gives 900 <
                // 6400, so the gesture counts as vertical.
                direction = x * x > y * y ?HORIZONTALTYPE:VETICALTYPE;
                break;
            case MotionEvent.ACTION_UP:
                // Only vertical gestures count, with a threshold of 72 raw pixels. Down at y = 500
                // and up at y = 400 gives 100 > 72 upward, which hides the button when isShowFab
                // is set; a downward move over 72 only sets isShowFab.
                if (direction == VETICALTYPE) {
                    // 位移量大于某个值时记录显示状态或隐藏。滑动才操作
                    float distance = event.getRawY() - oldY ;
                    if(distance>72 && !isShowFab){
                        isShowFab = true ;
                    }else if(isShowFab && (oldY - event.getRawY() )>72){
                        mFloatingActionButton.setVisibility(View.GONE);
                        isShowFab =false ;
                    }
                }
                break;
        }
        // Returning false lets the WebView still handle the event for scrolling and clicks.
        return false;
    }
    /**
     * Stays at 0 until the first ACTION_MOVE, and ACTION_DOWN does not reset it, so a tap keeps
     * the direction of the previous gesture.
     */
    private int direction = 0;
    private final int VETICALTYPE = 2 ;
    private final int HORIZONTALTYPE = 1 ;

    class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("web","shouldOverrideUrlLoading:"+url);
            if(url.startsWith("ydx:home")){
                finish();
            }else if(url.startsWith("ydx://")){
                WebUtil.openBrowser(baseAct,url);
            }else{
                if(!isReload){
                    // If the page asks for the URL just left by a back press, navigation restarts
                    // from entry 0 and both histories are cleared. With history [A, B], going back
                    // from B and then getting a request for B loads A, leaving the list as [A].
                    // get(0) needs at least one recorded URL.
                    if(preUrl!=null && preUrl.equals(url)){
                        url = loadHistoryUrls.get(0);
                        loadHistoryUrls.clear();
                        mWebView.clearHistory();
                        preUrl = null;
                    }
                    loadHistoryUrls.add(url);
                }else
                    isReload = false;

                view.loadUrl(url);
                Log.e(TAG, "url:" + url);
            }
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e(TAG,"web onPageFinished");
            super.onPageFinished(view, url);
            // Each finished page asks the handler whether background audio should start.
            mHandle.sendEmptyMessage(1);

        }
    }

    private ProgressBar wsq_probar;

    private MorePopupView menuWindow;

    private FrameLayout videoview;
    private View xCustomView;
    private WebChromeClient.CustomViewCallback xCustomViewCallback;


    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // While the progress bar is VISIBLE a click does nothing and the popup stays open; the
            // bar turns INVISIBLE at 100 percent progress.
            if (wsq_probar.getVisibility() == View.VISIBLE) {
                // 加载中忽略点击
            } else {
                menuWindow.dismiss();
                if (v.getId() == R.id.ll_sendwc) {
                    // Shares the current URL with the last received title and icon, with an empty
                    // string as the third argument.
                    getShareUtil().sendWCReq(curTitle, mWebView.getUrl(), "", mIcon);
                } else if (v.getId() == R.id.ll_sendcircle) {
                    getShareUtil().sendWCMomentsReq(curTitle, mWebView.getUrl(), "", mIcon);
                } else if (v.getId() == R.id.ll_sendqq) {
                    getShareUtil().sendQQReq(curTitle, mWebView.getUrl(), "", mIcon);
                } else if (v.getId() == R.id.ll_copyurl) {
                    // Copies the current URL as plain text and confirms it with a toast.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(mWebView.getUrl());
                    Toast.makeText(WebUI.this, "链接已复制", Toast.LENGTH_SHORT).show();
                } else if (v.getId() == R.id.ll_openbrowser) {
                    WebUtil.openBrowser(baseAct, mWebView.getUrl());
                }
            }
        }

    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tx_more:
                // The menu drops down anchored to the tx_pop view, with no offset.
                menuWindow.showAsDropDown(findViewById(R.id.tx_pop), 0, 0);
                break;
            case R.id.myqr_back:
                finish();
                break;
            case R.id.img_back:
                webGoBack();
                break;
            case R.id.img_go:
                webGoAhead();
                break;
            case R.id.img_refresh:
                webRefresh();
                break;
        }
    }

    /**
     * Built lazily once and then reused; its listener reads shareBean at click time, so a bean
     * from a later intent is the one shared.
     */
    PopShareViewHelper popShareViewHelper = null ;
    private ShareBean shareBean ;
    private void showPopShareView() {
        if(popShareViewHelper==null){
            popShareViewHelper = new PopShareViewHelper(baseAct, findViewById(R.id.tx_pop), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popShareViewHelper.dismiss();
                    if(shareBean!=null) {
                        // Positions 0 to 4 map to picking a friend, sending the URL through
                        // sendBoardTextMsg, and the three share requests that use the bean's title
                        // and URL with the current page icon.
                        if (position == 0) {
                            chooseAFriend();
                        } else if (position == 1) {
                            String content = shareBean.getUrl();
                            MessageOperateUtil.sendBoardTextMsg(baseAct, content);
                        } else if (position == 2) {
                            getShareUtil().sendWCReq(shareBean.getTitle(), shareBean.getUrl(), "", mIcon);
                        } else if (position == 3) {
                            getShareUtil().sendWCMomentsReq(shareBean.getTitle(), shareBean.getUrl(), "", mIcon);
                        } else if (position == 4) {
                            getShareUtil().sendQQReq(shareBean.getTitle(), shareBean.getUrl(), "", mIcon);
                        }
                    }
                }
            });
        }
        popShareViewHelper.show();
    }

    @Override
    public Activity getActivity() {
       // Plugins get this activity itself.
       return this;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    public void setActivityResultCallback(CordovaPlugin plugin) {
        // The plugin receives the next routed result in onActivityResult and is then reset,
        // destroyed and cleared.
        this.activityResultCallback = plugin;
    }

    /**
     * Opens the web client's file chooser for the given plugin; the passed intent is not used.
     *
     * @param command  The command object
     * @param intent   Not used
     * @param requestCode    The request code that is passed to callback to identify the activity
     */
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // The plugin is stored first so the result can find it, and the request code goes into
        // webClient.FILECHOOSER_REQUETCODE, which onActivityResult compares against; if launching
        // throws, the plugin is cleared so no later result reaches it.
        setActivityResultCallback(command);
        try {
            webClient.FILECHOOSER_REQUETCODE = requestCode;
            startActivityForResult(webClient.createDefaultOpenableIntent(), webClient.FILECHOOSER_REQUETCODE);
        } catch (Exception e) {
            activityResultCallback = null;
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // share
        if(resultCode == RESULT_OK && requestCode == 4353){

            // The share branch reads a position extra as an index into FriendContactUI.friendList,
            // so it must be a valid index. The URL and timestamp each get Character.MIN_VALUE
            // appended before sending. This branch does not return, so execution continues into
            // the upload handling below.
            if(intent!=null && intent.getExtras()!=null){
                int position = intent.getExtras().getInt("position");
                FriendNodeInfo fni = FriendContactUI.friendList.get(position);
                if(fni!=null && shareBean!=null) {
                    // The current time in milliseconds serves as the message number.
                    long no = System.currentTimeMillis();
                    String content =   shareBean.getUrl();
                    String ctime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    content += Character.MIN_VALUE;
                    ctime += Character.MIN_VALUE;
                    ChatMsgBean entity = new ChatMsgBean(no, fni.getLogin_name(), PersistenceDataUtil.getCurAccount(), ctime, content, 0,
                            false, 10, 1, "");
                    // The friend's unread count is set to 0 before the message is sent.
                    fni.setUnread(0);// 确保没有未读信息
                    entity.setMsgType(0);
                    MessageOperateUtil.sendText(baseAct, XWDataCenter.xwDC, fni, entity);
                }
            }
        }
        // web
        ValueCallback<Uri> mUploadMessage = webClient.getUploadMessage();
        // Both callback kinds are fetched, the single-Uri one and the Uri[] one, since either may
        // be waiting for the chooser.
        ValueCallback<Uri[]> mNewUploadMessage = webClient.getNewUploadMessage();
        // A non-OK result or a request code other than the chooser's counts as a cancel: each
        // waiting callback gets null so the page is not left waiting, both are cleared, and a
        // stored plugin gets the raw result and is then reset, destroyed and cleared.
        if (resultCode != RESULT_OK
                || requestCode != webClient.FILECHOOSER_REQUETCODE) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            if (mNewUploadMessage != null) {
                mNewUploadMessage.onReceiveValue(null);
            }
            // 取消时返回null并清空回调
            webClient.setmUploadMessage(null);
            webClient.setmNewUploadMessage(null);
            if (activityResultCallback != null) {
                activityResultCallback.onActivityResult(requestCode, resultCode, intent);
                activityResultCallback.onReset();
                activityResultCallback.onDestroy();
                activityResultCallback = null;
            }
            return;
        } else {
            Uri myUri;
            // A null intent is treated as a camera capture: the URI is built from
            // JCordovaChromeClient.mCameraFilePath and wrapped in a new intent with read
            // permission, so a plugin receives it as well.
            if (intent == null) {
                Log.e("web", "intent==null may camera");
                // 如果是用相机拍摄获取的照片，返回的intent为null
                intent = new Intent();
                myUri = UriConfig.picToUri(getApplicationContext(),
                        JCordovaChromeClient.mCameraFilePath);
                intent.setData(myUri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }else{
                Log.e("web", "intent!=null may pick picture" + intent);
                myUri = intent.getData();
                if (myUri != null) {
                    // Both branches do the same thing: the URI is turned into a file path through
                    // MediaStoreUtil.getPath and back into a URI through UriConfig.picToUri, and
                    // the original URI is kept when no path is found. Null data leaves myUri null.
                    if ("content".equalsIgnoreCase(myUri.getScheme())) {
                        Log.e("web", "content scheme:" + myUri);
                        Log.e("web", "other scheme:" + myUri.getScheme());
                        String path = MediaStoreUtil.getPath(baseAct, myUri);
                        if(path!=null) {
                            myUri = UriConfig.picToUri(getApplicationContext(), path);
                        }
                    } else {
                        Log.e("web", "other scheme:" + myUri.getScheme());
                        String path = MediaStoreUtil.getPath(baseAct, myUri);
                        if(path!=null) {
                            myUri = UriConfig.picToUri(getApplicationContext(), path);
                        }
                    }
                }
            }
            // Only one receiver is served, in this order: the Uri[] callback, then the single-Uri
            // callback, then the stored plugin; the one served is cleared.
            if(mNewUploadMessage!=null){
                Log.e("web","mNewUploadMessage excute"+myUri);
                mNewUploadMessage.onReceiveValue(new Uri[]{myUri});
                webClient.setmNewUploadMessage(null);
            }else if (mUploadMessage != null) {
                Log.e("web","mUploadMessage excute"+myUri);
                mUploadMessage.onReceiveValue(myUri);
                webClient.setmUploadMessage(null);
            }else if (activityResultCallback != null) {
                Log.e("web","activityResultCallback excute"+myUri);
                activityResultCallback.onActivityResult(requestCode, resultCode, intent);
                activityResultCallback.onReset();
                activityResultCallback.onDestroy();
                activityResultCallback = null;
            }else {
                Log.e("web","noting  excute");
            }
        }
    }

    /**
     * Audio is stopped and released first, then the WebView is detached, cleared, pointed at
     * about:blank and destroyed; mWebView is set to null so loadUrl ignores later calls.
     */
    public void destroyWebView(){
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer =null;
        }
        if(webLayout!=null) {
            webLayout.removeAllViews();
        }
        if(mWebView!=null){
            mWebView.clearHistory();
            mWebView.loadUrl("about:blank");
            mWebView.destroy();
            mWebView =null;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // After teardown the bus registration ends, the static flag drops and a WebCloseEvent is
        // posted for listeners that track this screen.
        destroyWebView();

        BusProvider.getInstance().unregister(this);
        WEB_ON =false;
        BusProvider.getInstance().post(new WebCloseEvent());
    }
    //--------------------------BUS EVENT-------------------------
    @Subscribe
    public void onLoadWebUrlEvent(LoadWebUrlEvent event){
        // Events are skipped once bIsDestroy is set, and loadUrl ignores a null URL; these loads
        // do not reset the recorded history.
        if(!bIsDestroy && event!=null) {
            loadUrl(event.url);
        }
    }
    //--------------------------------------
    public static void openWebHelp(Context context){
        // Opens a fixed help page with the default bar settings.
        String url = "http://www.help-site.example/doc/help.html";
        Intent intent = new Intent(context,WebUI.class);
        intent.putExtra("WEB_KEY_URL",url);
        context.startActivity(intent);
    }
    public static void openWeb(Context context, String url){
        // Only the URL is passed, so both bars keep their layout state.
        Intent intent = new Intent(context,WebUI.class);
        intent.putExtra("WEB_KEY_URL",url);
        context.startActivity(intent);
    }
    public static void openWeb(Context context, String url ,boolean showtitle,boolean showbottom){
        // Both bar flags are always put, so the new screen sets each bar to exactly the visibility
        // requested.
        Intent intent = new Intent(context,WebUI.class);
        intent.putExtra("WEB_KEY_URL",url);
        intent.putExtra("WEB_KEY_SHOW_BOTTOM_BAR",showbottom);
        intent.putExtra("WEB_KEY_SHOW_TITLE_BAR",showtitle);
        context.startActivity(intent);
    }
}
