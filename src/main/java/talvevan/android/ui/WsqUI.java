/*
 * Hosts a web page in a WebView with a Cordova-style chrome client, loading a URL from the "url"
 * extra (or a default address) with the current account and web password appended as query
 * parameters. A progress bar tracks loading and also blocks the "more" menu's share, copy and
 * open-in-browser actions until the page finishes. Fullscreen video views from the page are
 * swapped into a separate frame and back. The activity also acts as the CordovaInterface for the
 * chrome client, so onActivityResult routes file chooser results either to the client's pending
 * upload callback or, on API 21 and up, to the stored plugin.
 */
package talvevan.android.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.ui.base.SwipeBackBaseUI;
import talvevan.android.util.MediaStoreUtil;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.UriConfig;
import talvevan.android.view.JCordovaChromeClient;
import talvevan.android.view.MorePopupView;

import ydx.android.R;

public class WsqUI extends SwipeBackBaseUI implements CordovaInterface, View.OnClickListener {
    String TAG = WsqUI.class.getSimpleName();
    /**
     * Its visibility doubles as the "page is loading" flag checked by itemsOnClick.
     */
    private ProgressBar wsq_probar;
    private WebView wsq_webview;
    /**
     * Set while a page's fullscreen custom view is shown in videoview; null means none is showing.
     */
    private View xCustomView;
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    private FrameLayout videoview;
    private MorePopupView menuWindow;
    JCordovaChromeClient webClient;
    /**
     * Last page icon, or the WebView favicon when the icon was null; used as the share thumbnail
     * and may stay null.
     */
    private Bitmap mIcon;
    /**
     * Receives activity results when the chrome client has no pending upload callback; set by both
     * setActivityResultCallback and startActivityForResult.
     */
    protected CordovaPlugin activityResultCallback = null;
    protected boolean keepRunning = true;
    /**
     * startActivityForResult copies keepRunning here before clearing keepRunning for a non-null
     * plugin.
     */
    protected boolean activityResultKeepRunning;
    /**
     * Page title from onReceivedTitle, used as the share title; null until the first title
     * arrives.
     */
    private String curTitle;
    /**
     * Makes onResume send its analytics event only once per activity instance.
     */
    private boolean bMobclick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_wsq);
        // initView must run first because it binds wsq_webview, which initWebView configures and
        // getIntentData loads into.
        initView();
        initWebView();
        getIntentData(getIntent());
    }

    private void getIntentData(Intent intent) {
        // Default address used when the intent has no "url" extra.
        String url = "http://forum.example/bbs/forum.php?mod=guide&view=hot&mobile=2";
        if (intent != null) {
            Bundle btl = intent.getExtras();
            if (btl != null && btl.containsKey("url"))
                url = btl.getString("url");
        }
        // Credentials are joined with "&" to any URL, including one from the intent; e.g. the
        // default URL ending in "mobile=2" becomes
        // "...mobile=2&directloginuser=<account>&directloginpass=<password>".
        url += ("&directloginuser=" + PersistenceDataUtil.getCurAccount() + "&directloginpass=" + XWDataCenter.getWEBAccessPassword());
        loadUrl(url);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent loads its URL into the existing WebView, so the previous pages stay in its
        // back history.
        getIntentData(intent);
    }

    /**
     * 更多点击事件
     */
    private OnClickListener itemsOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // While the progress bar is visible every menu item is ignored and the popup stays
            // open.
            if (wsq_probar.getVisibility() != View.VISIBLE) {
                menuWindow.dismiss();
                if (v.getId() == R.id.ll_sendwc) {
                    // The three share calls send the title, current URL, an empty description and
                    // mIcon, which may be null.
                    getShareUtil().sendWCReq(curTitle, wsq_webview.getUrl(), "", mIcon);
                } else if (v.getId() == R.id.ll_sendcircle) {
                    getShareUtil().sendWCMomentsReq(curTitle, wsq_webview.getUrl(), "", mIcon);
                } else if (v.getId() == R.id.ll_sendqq) {
                    getShareUtil().sendQQReq(curTitle, wsq_webview.getUrl(), "", mIcon);
                } else if (v.getId() == R.id.ll_copyurl) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(wsq_webview.getUrl());
                    Toast.makeText(WsqUI.this, "链接已复制", Toast.LENGTH_SHORT).show();
                } else if (v.getId() == R.id.ll_openbrowser) {
                    // Opening the URL outside the app is wrapped so that, e.g., no activity able
                    // to view it only prints the exception.
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(wsq_webview.getUrl());
                        intent.setData(content_url);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private void initView() {
        findViewById(R.id.tx_more).setOnClickListener(this);
        videoview = (FrameLayout) findViewById(R.id.video_view);
        findViewById(R.id.myqr_back).setOnClickListener(this);
        wsq_probar = (ProgressBar) findViewById(R.id.wsq_probar);

        wsq_webview = (WebView) findViewById(R.id.wsq_webview);
        // Item clicks in the popup are delivered to itemsOnClick above.
        menuWindow = new MorePopupView(this, itemsOnClick);
    }

    /**
     * Loads every navigated link inside the same WebView; returning true tells the WebView the
     * load was handled here.
     */
    class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    private void initWebView() {
        try {
            wsq_webview.getSettings().setPluginState(WebSettings.PluginState.ON);
            wsq_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            wsq_webview.getSettings().setJavaScriptEnabled(true);
            wsq_webview.getSettings().setDomStorageEnabled(true);
            wsq_webview.getSettings().setAllowFileAccess(true);
            wsq_webview.getSettings().setAllowContentAccess(true);
            // The cache path is the string form of the app's cache directory.
            wsq_webview.getSettings().setAppCachePath("" + getCacheDir());
            wsq_webview.getSettings().setAppCacheEnabled(true);
            wsq_webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            wsq_webview.setWebViewClient(new webViewClient());
            wsq_webview.requestFocus();
            // Most overrides only delegate to super; the ones that add work track progress, swap
            // fullscreen views, and record the title and icon for sharing.
            webClient = new JCordovaChromeClient(this) {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // 100 hides the bar; any other value shows it and sets it, e.g. 40 makes it
                    // visible at 40.
                    if (newProgress == 100) {
                        wsq_probar.setVisibility(View.INVISIBLE);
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
                    // An empty View is shown while video loads.
                    return new View(WsqUI.this);
                }

                @Override
                @TargetApi(Build.VERSION_CODES.FROYO)
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    return super.onConsoleMessage(consoleMessage);
                }

                @Override
                public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                    super.onConsoleMessage(message, lineNumber, sourceID);
                }

                @Override
                public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
                    super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
                }

                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    super.onGeolocationPermissionsShowPrompt(origin, callback);
                }

                @Override
                // Hide a custom view.
                public void onHideCustomView() {
                    Log.e(TAG, "onHideCustomView");
                    // Returns early when nothing is shown, so repeated hide calls do nothing.
                    if (xCustomView == null) {
                        return;
                    }
                    // Leaving fullscreen always forces portrait orientation.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    xCustomView.setVisibility(View.GONE);
                    videoview.removeView(xCustomView);
                    xCustomView = null;
                    videoview.setVisibility(View.GONE);
                    // The WebView is told the view is gone only after it has been removed from
                    // videoview.
                    if (xCustomViewCallback != null)
                        xCustomViewCallback.onCustomViewHidden();

                    wsq_webview.setVisibility(View.VISIBLE);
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
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }

                @Override
                public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                    // The WebView is hidden before the check, so it also stays hidden when the new
                    // view is refused while another is already shown.
                    wsq_webview.setVisibility(View.GONE);

                    // if a view already exists then immediately terminate the new one
                    if (xCustomView != null) {
                        callback.onCustomViewHidden();
                        return;
                    }

                    // The page's view is placed in videoview and both it and its callback are kept
                    // for onHideCustomView.
                    videoview.addView(view);
                    xCustomView = view;
                    xCustomViewCallback = callback;
                    videoview.setVisibility(View.VISIBLE);
                }

                @Override
                public void setWebView(CordovaWebView view) {
                    super.setWebView(view);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    curTitle = title;
                    super.onReceivedTitle(view, title);
                }

                @Override
                public void onReceivedIcon(WebView view, Bitmap icon) {
                    mIcon = icon;
                    // A null icon falls back to the WebView's current favicon.
                    if (mIcon == null) {
                        mIcon = wsq_webview.getFavicon();
                    }
                    super.onReceivedIcon(view, icon);
                }
            };
            wsq_webview.setWebChromeClient(webClient);
            // Exposes this activity to page scripts under the name "_VideoEnabledWebView".
            wsq_webview.addJavascriptInterface(this, "_VideoEnabledWebView");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadUrl(String loadUrl) {
        // Returns without loading when the URL is null or the WebView is not bound.
        if (loadUrl == null || wsq_webview == null)
            return;
        wsq_webview.loadUrl(loadUrl);
    }

    @Override
    protected void onPause() {
        // On API 11 and up the WebView's public onPause is looked up by name and invoked, pausing
        // its processing before the activity pauses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Method method = wsq_webview.getClass().getMethod("onPause");
                if (method != null) {
                    method.invoke(wsq_webview, (Object[]) null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Mirrors onPause: the WebView's onResume is invoked before the activity's own onResume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Method method = wsq_webview.getClass().getMethod("onResume");
                if (method != null) {
                    method.invoke(wsq_webview, (Object[]) null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onResume();

        // bMobclick stays true for the life of the instance, so later resumes skip the event.
        if (!bMobclick) {
            bMobclick = true;
            MobclickAgent.onEvent(MainApplication.getInstance(), "login_3");
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history; only on its first page does the activity handle
        // back itself.
        if (wsq_webview != null && wsq_webview.canGoBack())
            wsq_webview.goBack();
        else
            super.onBackPressed();
    }

    /**
     * Moves one page back in the WebView history; does nothing when there is none.
     */
    private void webGoBack() {
        if (wsq_webview != null && wsq_webview.canGoBack())
            wsq_webview.goBack();
    }

    /**
     * Moves one page forward; does nothing when there is no forward history.
     */
    private void webGoAhead() {
        if (wsq_webview != null && wsq_webview.canGoForward())
            wsq_webview.goForward();
    }

    private void webRefresh() {
        if (wsq_webview != null)
            wsq_webview.reload();
    }

    @Override
    public void onClick(View v) {
        // myqr_back closes the activity, tx_more opens the popup, and img_back, img_go and
        // img_refresh step through or reload the WebView history.
        switch (v.getId()) {
            case R.id.myqr_back:
                finish();
                break;
            case R.id.tx_more:
                // Shows the popup directly below the tx_pop view with no offset.
                menuWindow.showAsDropDown(findViewById(R.id.tx_pop), 0, 0);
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
            default:
                break;
        }
    }

    /**
     * The CordovaInterface lookups here return null.
     */
    @Override
    public Activity getActivity() {
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return null;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultCallback = plugin;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // Stores the plugin and keepRunning first; the launched intent is the chooser built by
        // webClient, not the intent argument, under the given request code.
        this.activityResultCallback = command;
        this.activityResultKeepRunning = this.keepRunning;

        if (command != null)
            this.keepRunning = false;
        super.startActivityForResult(webClient.createDefaultOpenableIntent(), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful file chooser result takes this branch; any other request or a non-OK
        // result goes to the else branch.
        if (requestCode == JCordovaChromeClient.FILECHOOSER_REQUETCODE && resultCode == RESULT_OK) {
            ValueCallback<Uri> mUploadMessage = webClient.getUploadMessage();
            if (null == mUploadMessage) {
                // With no pending upload callback, API 21 and up passes the result to the stored
                // plugin; below 21 it returns without delivering anything.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (activityResultCallback == null)
                        return;
                    // A missing intent is taken as a camera capture: a new intent points at the
                    // camera file's URI and grants read permission.
                    if (intent == null) {
                        intent = new Intent();
                        Uri myUri = UriConfig.picToUri(getApplicationContext(),JCordovaChromeClient.mCameraFilePath);
                        intent.setData(myUri);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    activityResultCallback.onActivityResult(requestCode, resultCode, intent);
                }
                return;
            }
            // With a pending upload callback, a picked URI is resolved to a file path; a null path
            // falls back to the camera file, e.g. a capture returning no data yields the camera
            // file's URI.
            Uri result = intent == null ? null : intent.getData();
            if (result != null) {
                String imagePath = MediaStoreUtil.getPath(getApplicationContext(), intent.getData());
                if (imagePath == null)
                    imagePath = JCordovaChromeClient.mCameraFilePath;// 地址错误或为空时,拍照
                result = Uri.fromFile(new File(imagePath));
                mUploadMessage.onReceiveValue(result);
            } else {
                Uri myUri = Uri.fromFile(new File(JCordovaChromeClient.mCameraFilePath));
                mUploadMessage.onReceiveValue(myUri);
            }
        } else {
            ValueCallback<Uri> mUploadMessage = webClient.getUploadMessage();
            if (null == mUploadMessage) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (activityResultCallback == null)
                        return;
                    activityResultCallback.onActivityResult(requestCode, resultCode, intent);
                }
                return;
            }
            // Any other outcome answers the pending upload callback with null.
            mUploadMessage.onReceiveValue(null);
        }
        // super runs only after the upload callback path; the plugin paths return before it.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onDestroy() {
        // Only delegates; the WebView is not torn down here.
        super.onDestroy();
    }
}
