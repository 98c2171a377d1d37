/*
 * Base screen that every activity extends: it registers itself in MainApplication.uiList in
 * onCreate and removes itself in finish, and it keeps a front/destroyed flag that the lifecycle
 * callbacks update. It owns a main-thread Handler that turns codes 257, 258 and 259 into the
 * showTips hook, toasts and dismissal of the loading dialog, so background work and listeners
 * route UI output through it. It holds reusable dialogs for loading, logout, update, voice talk
 * and the option lists, and dismisses them in onPause and onStop. A background version check
 * parses a key=value reply and reports the result to XWDataCenter.XWMsghandle, and an update
 * download is installed only after its package name and signatures match this app. Further helpers
 * share locations and businesses, open chats and navigation, store friend-invite events in the
 * history database and check the messaging core.
 */
package talvevan.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.navi.sdk.BNDemoMainActivity;
import com.baidu.navi.sdk.NaviPara;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.zenvinex.act.MessageBoardAct;
import com.zenvinex.act.RobotMainUI;
import com.zenvinex.session.ChatInfo;
import com.zenvinex.session.NaviInfo;
import com.zenvinex.session.SessionInfo;
import com.zenvinex.session.SessionNaviInfoStorage;
import com.zenvinex.util.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import talvevan.android.FriendControl;
import talvevan.android.FriendLogin;
import talvevan.android.FriendNodeInfo;
import talvevan.android.MessageParamA;
import talvevan.android.XWCodeTrans;
import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.BizNearbyBean;
import talvevan.android.bean.ChannelBean;
import talvevan.android.bean.ChatMsgBean;
import talvevan.android.lbs.LBSUtil;
import talvevan.android.lbs.MLocation;
import talvevan.android.service.ShakeService;
import talvevan.android.service.XWServices;
import talvevan.android.sqlite.DBManager;
import talvevan.android.util.DownloadTool;
import talvevan.android.util.GsonUtil;
import talvevan.android.util.Http;
import talvevan.android.util.MessageOperateUtil;
import talvevan.android.util.NumberUtil;
import talvevan.android.util.ObjectIO;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.UriConfig;
import talvevan.android.util.glide.GlideImageLoader;
import talvevan.android.view.ItemChosDialog;
import talvevan.android.view.LoadingDialog;
import talvevan.android.view.PromptDialog;
import talvevan.android.view.ToastUtil;
import talvevan.android.view.VoiceTalkDialog;

import ydx.android.R;

/**
 * 所有Activity的基类 
 *
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Holds this same instance so that anonymous listeners and tasks can pass the activity as a
     * Context or call its methods.
     */
    public BaseActivity baseAct;
    public XWDataCenter xwDC;

    /**
     * Only one loading dialog exists per activity; it is set back to null only by disPlg, so the
     * next showPlg or updatePlgTx builds a new one.
     */
    private LoadingDialog loadlg = null;
    private Handler baseHandler = null;
    public ShareUtil mShareUtil = null;//用户分享功能

    /**
     * Set true in onResume and false in onPause.
     */
    public boolean bIsFront = false;
    /**
     * Set in onDestroy and never cleared; showUpdateVersion checks it so that no dialog is built
     * on a destroyed activity.
     */
    public boolean bIsDestroy = false;

    /**
     * Each of these dialogs is created on first use and reused after that; closeDgs nulls the
     * update and logout dialogs only when they were showing.
     */
    private PromptDialog logoutDlg;
    private PromptDialog updateDlg;
    private VoiceTalkDialog voiceTalkDg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the activity to the shared list; removal happens in finish, so an entry stays until
        // finish is called.
        MainApplication.uiList.add(this);
        baseAct = this;
        // Runs during onCreate on the UI thread, so the no-argument Handler binds to the main
        // looper and handles its messages there.
        initBaseHandler();
        
    }

    /**
     * 创建等待对话框
     */
    public void updatePlgTx(String tx) {
        try {
            // With no dialog yet, this creates and shows one with the text; with an existing
            // dialog it only changes the text and does not call show again.
            if (loadlg == null) {
                loadlg = new LoadingDialog(this, tx);
                loadlg.show();
            } else {
                loadlg.setText(tx);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void openVoiceHelper() {
        // lastShakeTime is stamped on every call, while the robot screen opens only when more than
        // 5000 ms have passed since ShakeService.time; for example, calls 3 s apart open it once.
        ShakeService.lastShakeTime = System.currentTimeMillis();
        if (System.currentTimeMillis() - ShakeService.time > 5000) {
            ShakeService.time = System.currentTimeMillis();
            ShakeService.shakeNumber = 0;
            // Navigation screens are cleared before the robot screen starts in a new task, and the
            // shake counter is reset at the same time.
            MainApplication.getInstance().clearNavigationAct();
            Intent start_intent = new Intent(this, RobotMainUI.class);
            start_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(start_intent);
        }
    }

    public void openTextTalk() {
        Intent intent = new Intent(this, MessageBoardAct.class);
        startActivity(intent);
    }

    public void openVoiceTalk() {
        // The voice dialog is built once per activity and reused; onPause closes it through
        // dismissDg.
        if (voiceTalkDg == null) {
            voiceTalkDg = new VoiceTalkDialog(baseAct);
        }
        voiceTalkDg.show();
    }
    
    /**
     * 打开历史导航列表
     */
    public void openNaviHistory() {
        Intent intent = new Intent(this, NaviHistoryUI.class);
        startActivity(intent);
    }

    protected ImagePicker imagePicker;

	protected void selectImage(int type) {
		// The picker comes from getInstance and is set up again on each call: single image, camera
		// tile shown, at most one selection.
		imagePicker = ImagePicker.getInstance();
		imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
		imagePicker.setMultiMode(false);
		imagePicker.setShowCamera(true);
		imagePicker.setSelectLimit(1);
		// The request code also chooses cropping: only 4103 enables it, and the same value comes
		// back in onActivityResult.
		if (type == 4103) {
			imagePicker.setCrop(true);        //允许裁剪
		} else {
			imagePicker.setCrop(false);
		}
		Intent intent = new Intent(this, com.lzy.imagepicker.ui.ImageGridActivity.class);
		startActivityForResult(intent, type);
	}

    public void showPlg(String tx) {
        try {
            // Reuses an existing dialog as it is, so tx is ignored when a dialog already exists;
            // call updatePlgTx to change the text.
            if (loadlg == null) {
                loadlg = new LoadingDialog(this, tx);
            }
            loadlg.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void disPlg() {
        try {
            // The dialog is dismissed and released only when it is showing and the activity is not
            // finishing; otherwise the field keeps the old dialog and the next showPlg shows it
            // again.
            if (loadlg != null && loadlg.isShowing() && !isFinishing()) {
                loadlg.dismiss();
                loadlg = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @param text
     * 封装土司
     */
    public void showToastTips(String text) 
    {
    	// Goes through the ToastUtil instance obtained for this activity rather than calling Toast
    	// directly.
    	ToastUtil.getInstance(baseAct).show(text, Toast.LENGTH_SHORT);
    }

    /**
     * 存储应答消息
     *
     * @param content
     */
    public void addChat(String content, String ctime) {
        ChatInfo info = new ChatInfo();
        // The entry is stamped with the current account, the fixed sign name "我", the caller's
        // time string, the current millisecond time and the last coordinates held in XWDataCenter.
        info.setId(PersistenceDataUtil.getCurAccount());
        info.setSignName("我");
        info.setContent(content);
        info.setTimeStr(ctime);
        info.setTime(System.currentTimeMillis());
        info.setLat(XWDataCenter.dLatitude);
        info.setLon(XWDataCenter.dLongitude);

        // 保存
        synchronized (XWDataCenter.iMessageLock) {
            try {
                // Read-modify-write of the stored session: the whole SessionInfo is loaded, one
                // chat is appended and the file is written back, all under
                // XWDataCenter.iMessageLock so that concurrent writers do not drop each other's
                // entries; if the file is missing or unreadable a new SessionInfo("", 1) is
                // started, and any exception leaves the file unchanged.
                SessionInfo sessionInfo = (SessionInfo) ObjectIO.readObject(getFilesDir().toString() + "/sessionInfo.dat");
                if (sessionInfo == null) {
                    sessionInfo = new SessionInfo("", 1);
                }
                sessionInfo.chats.add(info);
                ObjectIO.saveObject(sessionInfo, MainApplication.getInstance().getFilesDir().toString() + "/sessionInfo.dat");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 登出
     */
    public void logout_XWIM() {
        if (logoutDlg == null) {
            // The dialog is created once; its title, text, style and listener are set again before
            // each show.
            logoutDlg = new PromptDialog(this, new String[]{"", ""}, 6);
        }
        logoutDlg.setTitle("提示");
        logoutDlg.setContent(getResources().getString(R.string.alert_exit_ask));
        logoutDlg.getContentView().setTextSize(16);
        logoutDlg.getContentView().setTextColor(getResources().getColor(R.color.black));
        logoutDlg.setCancelVisiable(View.VISIBLE);
        logoutDlg.setConfirmListener(new PromptDialog.OnConfirmListener() {
            @Override
            public void onConfirm(String[] inputedData)
            {
                // Only the confirm button exits; cancel just closes the dialog.
                exitApp();
            }
        });

        logoutDlg.show();
    }

    protected void exitApp() {
        MainApplication.getInstance().setAlarmRunning(false);

        // 停止心跳
        Intent intent = new Intent(MainApplication.getInstance(), XWServices.class);
        // Stop sequence: the alarm flag is cleared first, then the service receives the "STOP"
        // action, driving mode is switched off, and finally the application's onTerminate runs.
        intent.setAction("STOP");
        MainApplication.getInstance().startService(intent);

        //关闭行车模式
        PersistenceDataUtil.setDrivingMode(MainApplication.getInstance(), false);

        MainApplication.getInstance().onTerminate();
    }
    
    
    
    /**
     * 进行版本更新检测
     */
    public void checkAppDownLoad() {
        // The update URL and this build's version code are stored in static fields of
        // MainApplication before the thread starts, so the thread and the later dialog read the
        // same values.
        MainApplication.sVersionURL = getResources().getString(R.string.xim_update_url);
        MainApplication.sSelfVerCode = String.valueOf(MainApplication.getVerCode(this));

        // With no update URL configured, no thread starts and no result message is sent.
        if (MainApplication.sVersionURL == null || MainApplication.sVersionURL.length() <= 0) {
            return;
        }
        // The network fetch and parsing run off the UI thread; the result goes back only as
        // message 13 on XWDataCenter.XWMsghandle.
        new Thread() {
            private String ParseValue(String sverinfo, String sIndex) {
                String sValue = "";

                // Returns the text after the first occurrence of the key up to the first CR or LF,
                // trimmed, or "" when the key is absent; e.g. "vercode=12\r\nvername=1.2" with
                // "vercode=" gives "12".
                int idx1 = sverinfo.indexOf(sIndex);
                if (idx1 >= 0) {
                    sValue = sverinfo.substring(idx1 + sIndex.length(), sverinfo.length());

                    // The earlier of CR and LF ends the value: with CR at 2 and LF at 3 the tail
                    // is 2; with no CR, LF alone decides; with neither, the rest of the text is
                    // kept.
                    int idx2 = sValue.indexOf("\r");
                    int idx3 = sValue.indexOf("\n");
                    int idxTail = idx2;
                    if (idx2 >= 0) {
                        if (idx3 >= 0 && idx3 < idx2) {
                            idxTail = idx3;
                        }
                    } else {
                        idxTail = idx3;
                    }

                    if (idxTail >= 0) {
                        sValue = sValue.substring(0, idxTail);
                    }
                }

                return sValue.trim();
            }

            @Override
            public void run() {
                String sURL = "";
                try {
                    // replaceFirst treats UriConfig.originalurl as a regular expression and swaps
                    // only its first match for UriConfig.url; any exception ends the check without
                    // a message.
                    sURL = MainApplication.sVersionURL.replaceFirst(UriConfig.originalurl, UriConfig.url);
                } catch (Exception ex) {
                    return;
                }

                Log.v("XIM", "Got url info:" + sURL);
                // An empty or null reply ends the thread silently, so no message 13 is sent and
                // bHasCheckUpdate stays as it was.
                String sverinfo = LBSUtil.getAddress(MainApplication.getInstance(), sURL);
                Log.v("XIM", "Got sverinfo info:" + sverinfo);
                if (sverinfo == null || "".equals(sverinfo)) {
                    return;
                }

                // The flag is set only once a non-empty reply has arrived.
                if (XWDataCenter.xwDC != null) {
                    XWDataCenter.xwDC.bHasCheckUpdate = true;
                }

                MainApplication.sNewVerCode = ParseValue(sverinfo, "vercode=");
                Log.v("XIM", "Got vercode:" + MainApplication.sNewVerCode);

                MainApplication.sNewVerName = ParseValue(sverinfo, "vername=");
                Log.v("XIM", "Got vername:" + MainApplication.sNewVerName);

                MainApplication.sNewVerDate = ParseValue(sverinfo, "verdate=");
                Log.v("XIM", "Got verdate:" + MainApplication.sNewVerDate);

                MainApplication.sNewVerURL = ParseValue(sverinfo, "verurl=");
                Log.v("XIM", "Got verurl:" + MainApplication.sNewVerURL);
                // Message 13 carries "1" when the server code is greater, "2" when it is equal or
                // lower, and "3" when either code is not an integer, for example an empty vercode.
                Message msg = XWDataCenter.XWMsghandle.obtainMessage();
                msg.what = 13;
                try {
                    // Codes are compared as integers, not strings: "10" against "9" counts as
                    // newer.
                    if (Integer.valueOf(MainApplication.sNewVerCode) > Integer.valueOf(MainApplication.sSelfVerCode)) {
                        Log.v("XIM", "Need update self vercode:[" + MainApplication.sSelfVerCode + "][" + MainApplication.sNewVerCode + "]");
                        msg.obj = "1";
                        XWDataCenter.XWMsghandle.sendMessage(msg);
                    } else {
                        msg.obj = "2";
                        XWDataCenter.XWMsghandle.sendMessage(msg);
                    }
                } catch (Exception e) {
                    msg.obj = "3";
                    XWDataCenter.XWMsghandle.sendMessage(msg);
                }
            }
        }.start();
    }

    public void showUpdateVersion() {
        // After onDestroy no update dialog is built or shown.
        if (bIsDestroy) {
            return;
        }

        if (updateDlg == null) {
            updateDlg = new PromptDialog(this, new String[]{"", ""}, 6);
        }
        updateDlg.setTitle("更新提示");
        String msg = XWCodeTrans.doTrans("有新版本") + "[" + MainApplication.sNewVerName + "]["
                + MainApplication.sNewVerDate + "]," + XWCodeTrans.doTrans("是否更新?");
        updateDlg.setContent(msg);
        updateDlg.getContentView().setTextSize(16);
        updateDlg.getContentView().setTextColor(getResources().getColor(R.color.black));
        updateDlg.setCancelVisiable(View.VISIBLE);
        updateDlg.setConfirmListener(new PromptDialog.OnConfirmListener() {
            @Override
            public void onConfirm(String[] inputedData) {
                // The package always downloads to the same file name under
                // UriConfig.getFileSavePath(), so each download replaces the one before it.
                final String apkPath = UriConfig.getFileSavePath() + "/edbl.apk";
                final DownloadTool downTool = new DownloadTool(baseAct, apkPath);
                downTool.setListener(new DownloadTool.DownLoadListener() {
                    @Override
                    public void DownLoadOver() {
                        // Installation runs only when the downloaded archive has this app's
                        // package name and the same signature set; otherwise a toast is requested
                        // instead.
                        if (isSignedAsThisApp(apkPath)) {
                            downTool.installApk();
                        } else {
                            // Message 258 goes through baseHandler, so the toast appears on the
                            // main thread whichever thread DownLoadOver runs on.
                            Message msg = baseHandler.obtainMessage(258);
                            msg.obj = "安装包校验失败，请稍后重试!";
                            baseHandler.sendMessage(msg);
                        }
                    }
                });
                // The download URL comes from Http.getAppDownLoadUrl(), not from the verurl value
                // parsed during the check.
                downTool.download(Http.getAppDownLoadUrl());
            }
        });
        updateDlg.setCancelListen(new PromptDialog.OnCancel() {
            @Override
            public void onCancel() {
                // Declining only shows a hint that the update is still available from the settings
                // screen.
                showToastTips("在[我的设置]可进行版本更新!");
            }
        });
        updateDlg.show();
    }

    /**
     * 检查安装包的包名和签名是否与当前应用一致
     */
    private boolean isSignedAsThisApp(String apkPath) {
        // Returns true only when the archive can be parsed, has at least one signature, declares
        // the same package name, and its signatures equal this installed app's; any exception
        // gives false.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            // Empty signature arrays are rejected on both sides, because two empty sets would
            // otherwise compare equal.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo self = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (self.signatures == null || self.signatures.length == 0) {
                return false;
            }
            // The arrays are compared as sets, so order and repeated entries do not matter; a set
            // that is larger or smaller on either side fails.
            return new HashSet<Signature>(Arrays.asList(self.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 选择一个好友
     */
    public void chooseAFriend() {
        Intent intent = new Intent();
        intent.setClass(this, FriendListChoiceUI.class);
        // Request code 4353 marks this friend choice; shareBizInfoDlg uses 4354, so the result
        // handler can tell the two apart.
        startActivityForResult(intent, 4353);
    }

    /**
     * 关闭更新和登出对话框
     */
    public void closeDgs() {
        // Only a dialog that is currently showing is dismissed and released; a hidden one is kept
        // for reuse.
        if (updateDlg != null && updateDlg.isShowing()) {
            updateDlg.dismiss();
            updateDlg = null;
        }

        if (logoutDlg != null && logoutDlg.isShowing()) {
            logoutDlg.dismiss();
            logoutDlg = null;
        }

    }
    
    public ShareUtil getShareUtil() {
        // The share helper is created lazily on first request and then reused for the life of the
        // activity.
        if (mShareUtil == null) {
            mShareUtil = new ShareUtil(this);
        }
        return mShareUtil;
    }

    private ItemChosDialog locationDialog; //选择对话框
    /**
     * locationDialog is shared by sendSOSLocation, shareBizInfoDlg and showLocationsDlg, so
     * opening any of them first dismisses the one already open.
     */
    public void sendSOSLocation(final MLocation mlocation) {
        if (mlocation == null) {
            return;
        }

        // getShareUtil already creates the helper when it is missing, so after this mShareUtil is
        // non-null.
        if (mShareUtil == null) {
            mShareUtil = getShareUtil();
        }

        try {
            if (locationDialog != null) {
                locationDialog.dismiss();
                locationDialog = null;
            }

            // The first entry is the dialog header; clicks are told apart by button text, so these
            // strings must match the comparisons in the listener.
            String[] titles = {"发送位置求助", "微信好友", "微信朋友圈", "短信"};
            locationDialog = new ItemChosDialog(this, titles);
            locationDialog.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link and message carry the latitude and longitude of the location
                    // captured when the dialog opened.
                    if (v instanceof Button) {
                        String tx = ((Button) v).getText().toString();
                        String url = "http://www.location-share.example/a2buser/showusermap/baiduloc.php?lat=" + mlocation.Latitude + "&lon=" + mlocation.Longitude;
                        String title = "我需要帮助!";
                        String desc = "我当前的位置在 " + url;

                        if (tx.equals("微信好友")) {
                            mShareUtil.sendWCReq(title, url, desc, null);
                        } else if (tx.equals("微信朋友圈")) {
                            mShareUtil.sendWCMomentsReq(title, url, desc, null);
                        } else if (tx.equals("短信")) {
                            mShareUtil.sendSMS(baseAct, title + desc);
                        }
                    }


                    // Any click closes and releases the dialog, including a click on text that
                    // matches no branch.
                    try {
                        locationDialog.cancel();
                        locationDialog = null;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            locationDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    
    public void shareBizInfoDlg(final BizNearbyBean bean) {
        if (bean == null) {
            return;
        }

        try {
            // Same dismiss-then-rebuild pattern as sendSOSLocation on the shared locationDialog
            // field.
            if (locationDialog != null) {
                locationDialog.dismiss();
                locationDialog = null;
            }

            String[] titles = {"分享商家到", "好友", "当前频道"};
            locationDialog = new ItemChosDialog(this, titles);
            locationDialog.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof Button) {
                        String tx = ((Button) v).getText().toString();

                        // The channel message is "商家信息:" followed by the Base64 of the bean's
                        // JSON; sendBizToFriend sends the same payload to one friend.
                        if (tx.equals("当前频道")) {
                            String address = GsonUtil.GsonString(bean);
                            address = GsonUtil.getBase64(address);
                            address = "商家信息:" + address;
                            MessageOperateUtil.sendBoardTextMsg(baseAct, address);

                        } else if (tx.equals("好友")) {
                            Intent intent = new Intent();
                            intent.setClass(baseAct, FriendListChoiceUI.class);
                            // Only the friend list opens here, with request code 4354; the
                            // business is sent once a friend has been chosen.
                            startActivityForResult(intent, 4354);

                        }
                    }


                    try {
                        locationDialog.cancel();
                        locationDialog = null;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            locationDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    
    

    public void showLocationsDlg(final MLocation mlocation) {
        try {
            if (locationDialog != null) {
                locationDialog.dismiss();
                locationDialog = null;
            }

            String[] titles = {"分享位置到", "好友", "当前频道"};
            locationDialog = new ItemChosDialog(this, titles);
            locationDialog.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof Button) {
                        String tx = ((Button) v).getText().toString();

                        if (tx.equals("当前频道")) {
                            // The channel text is "位置信息:" followed by the address, latitude and
                            // longitude separated by commas; a null address becomes an empty
                            // field.
                            String address = "位置信息:" + (mlocation.Address == null ? "" : mlocation.Address) +","+mlocation.Latitude+","+mlocation.Longitude;
                            MessageOperateUtil.sendBoardTextMsg(baseAct, address);

                        } else if (tx.equals("好友")) {
                            // Picking "好友" only opens the friend chooser with request code 4353;
                            // the location is not sent at this step.
                            chooseAFriend();
                        }
                    }


                    try {
                        locationDialog.cancel();
                        locationDialog = null;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            locationDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void storageLocation(MLocation mLocation)
    {
        // A null location is ignored, so the check below is always true once this line is passed.
        if (mLocation == null)
            return;

        NaviPara para = new NaviPara();
        if (mLocation != null) {
            // Start and end are the same point with the same address, so the saved entry records
            // one place rather than a route.
            para.startPoint = new LatLng(mLocation.Latitude, mLocation.Longitude);
            para.startName = mLocation.Address;

            para.endPoint = new LatLng(mLocation.Latitude, mLocation.Longitude);
            para.endName = mLocation.Address;

            SessionNaviInfoStorage.saveNavi(para);
            showToastTips("当前地址收藏成功！");
        }
    }

    private ItemChosDialog btnDialog; //选择对话框
    // 附近触点操作框
    public void showNearByOperate(final FriendNodeInfo fni) {
        try {
            if (btnDialog != null) {
                btnDialog.dismiss();
                btnDialog = null;
            }

            // The header shows the node's sign name, masked when NumberUtil.isCellPhone accepts
            // it.
            String signNametmp = fni.getSignName();
            if (NumberUtil.isCellPhone(signNametmp)) {
                // Keeps the first three characters and everything from index 8 on; e.g.
                // "12345678901" becomes "123*****901".
                signNametmp = signNametmp.substring(0, 3) + "*****" + signNametmp.substring(8, signNametmp.length());
            }
            final String signName = signNametmp;

            String[] titles = {signName, "私聊", "加好友", "导航到这"};
            btnDialog = new ItemChosDialog(this, titles);
            btnDialog.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof Button) {
                        String tx = ((Button) v).getText().toString();

                        if (tx.equals("私聊")) {
                            // Each button runs one action: temporary chat, a friend query by login
                            // name, or navigation from the coordinates held in XWDataCenter to the
                            // node's position.
                            openTempTalk(fni.getLogin_name());

                        } else if (tx.equals("加好友")) {
                            // 添加好友
                            FriendControl.queryFriendByNum(fni.getLogin_name(), "", "");

                        } else if (tx.equals("导航到这")) {
                            // 导航到这里
                            BNDemoMainActivity.launchNavigator2(XWDataCenter.dLatitude, XWDataCenter.dLongitude, XWDataCenter.sAdderss, fni.getLat(), fni.getLon(), "");

                        }
                    }


                    try {
                        btnDialog.cancel();
                        btnDialog = null;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            btnDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 附近-私聊
    public void openTempTalk(String friendAccount) {
        // An empty or null account returns at once, with no request and no polling.
        if (TextUtils.isEmpty(friendAccount)) {
            return;
        }

        // Both account strings are sent as NUL-terminated byte arrays, so each gets a trailing
        // '\0' before getBytes.
        XWDataCenter.xwDC.XWRequestTempTalk((PersistenceDataUtil.getCurAccount() + "\0").getBytes(), 0, (friendAccount + "\0").getBytes(), 0);
        new AsyncTask<Object, Object, FriendNodeInfo>() {
            @Override
            protected FriendNodeInfo doInBackground(Object... params) {
                // Polls the data center up to 10 times, 1 s apart, for the friend's node info, so
                // the chat opens at most about 10 s after the request or not at all.
                for (int i = 0; i < 10; i++) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FriendNodeInfo info = XWDataCenter.xwDC.getFNINfoFromLoginName(friendAccount);
                    if (info != null) {
                        return info;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(FriendNodeInfo result) {
                // The chat screen opens only when the node appeared; a timeout ends silently.
                if (result != null) {
                    UIManager.openChatRecord(baseAct, result);
                }
            }
        }.execute("");
    }

    //附近发送商家信息给好友
    public void sendBizToFriend(final BizNearbyBean bean, final FriendNodeInfo fni) {
        // Status 1 is the only state in which sending goes ahead; in any other the user is told to
        // wait and nothing is queued.
        if (XWDataCenter.xwDC.iServerConnectStatus != 1) {
            showToastTips("正在连接，请稍后再发!");
            return;
        }

        if (bean != null && fni != null) {
            // The current time in milliseconds serves as the message number.
            long no = System.currentTimeMillis();

            // The business payload has the same format as the channel share: "商家信息:" plus the
            // Base64 of the bean's JSON.
            String address = GsonUtil.GsonString(bean);
            address = GsonUtil.getBase64(address);
            address = "商家信息:" + address;

            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            // Content and timestamp are NUL-terminated before they go into the bean.
            address = address + "\0";
            time = time + "\0";

            ChatMsgBean entity = new ChatMsgBean(no, fni.getLogin_name(), PersistenceDataUtil.getCurAccount(), time, address, 0, false, 10, 1, "");
            // The friend's unread count is reset when this message is sent.
            fni.setUnread(0);

            //离线聊天内容标识
            entity.setMsgType(6);
            MessageOperateUtil.sendText(baseAct, XWDataCenter.xwDC, fni, entity);
        }
    }


    /**
     * 打开导航预览
     *
     * @param bean
     */
    public void openNaviPre(NaviInfo bean) {
        // A null NaviInfo opens nothing; otherwise the map screen gets only the destination's
        // coordinates and address.
        if (bean != null) {
            Intent intent = new Intent(this, NaviMapUI.class);
            intent.putExtra("LAT", bean.getEndLat());
            intent.putExtra("LON", bean.getEndLng());
            intent.putExtra("ADDRESS", bean.getEndAddress());
            startActivity(intent);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Leaves the shared list and the app's activity registry in the same call, after
        // super.finish.
        MainApplication.uiList.remove(this);
        MainApplication.getInstance().removeXWAct(this);
    }

    @Override
    protected void onDestroy() {
        Log.e("BaseUI", baseAct.getLocalClassName() + "onDestroy");
        // The flag is set before super.onDestroy so that callbacks posted later see the activity
        // as gone.
        bIsDestroy = true;
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        Log.e("BaseUI", baseAct.getLocalClassName() + "onResume");
        super.onResume();
        MobclickAgent.onResume(this);
        bIsFront = true;
        // The instance field is refreshed from the application on each resume, while the checks
        // below read the static XWDataCenter.xwDC.
        xwDC = MainApplication.getInstance().getDC(this);

        // The pending-update flag is cleared before the dialog is shown, so the prompt appears
        // once per flag set, in whichever activity resumes first.
        if (XWDataCenter.xwDC.bNeedUpdateVersion) {
            XWDataCenter.xwDC.bNeedUpdateVersion = false;
            showUpdateVersion();
        }

        // Codes 50 and 45 are sent on every resume; their handling is in XWMsghandle.
        XWDataCenter.XWMsghandle.sendEmptyMessage(50);
        XWDataCenter.XWMsghandle.sendEmptyMessage(45);
    }

    @Override
    protected void onPause() {
        Log.e("BaseUI", baseAct.getLocalClassName() + "onPause");
        super.onPause();
        MobclickAgent.onPause(this);
        bIsFront = false;
        // The voice dialog is closed on pause; the update and logout dialogs wait until onStop.
        dismissDgs();
        checkOutOfAPP();
    }
    
    private void dismissDgs() {
        if (voiceTalkDg != null) {
            voiceTalkDg.dismissDg();
        }
    }
    
    protected void checkOutOfAPP() {
        // Removing any pending 49 before posting it again restarts the 2400 ms delay on each
        // pause, so only the latest pause's message is left; a code that removes 49 within that
        // time stops it from firing.
        XWDataCenter.XWMsghandle.removeMessages(49);
        XWDataCenter.XWMsghandle.sendEmptyMessageDelayed(49, 2400);
    }
    
    @Override
    protected void onStop() {
        Log.e("BaseUI", baseAct.getLocalClassName() + "onStop");
        super.onStop();
        // The update and logout dialogs are dismissed once the activity is no longer visible.
        closeDgs();
    }



    /**
     * 声音增大
     */
    public void upVolume() {
        try {
            // Moves the media stream one step up and shows the system volume UI; errors are only
            // printed.
            AudioManager systemService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            try {
                systemService.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 声音减小
     */
    public void downVolume() {
        try {
            AudioManager systemService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            try {
                systemService.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    
    /**
     * 打开频道详情
     */
    public void openChannelDetail(ChannelBean bean) {
        // Without a bean the detail screen opens in a new task with no extras; with one, the
        // group's name, description, join question and answer, and creator go in as extras.
        if (bean == null) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), ChannelDetailUI.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("groupName", bean.getGroup_name());
            intent.putExtra("desc", bean.getGroup_desc());
            intent.putExtra("question", bean.getGroup_join_question());
            intent.putExtra("answer", bean.getGroup_join_answer());
            intent.putExtra("userid", bean.getGroup_creator());
            intent.setClass(getApplicationContext(), ChannelDetailUI.class);
            startActivity(intent);
        }

    }
    
    /**
     * Empty hook, called by baseHandler after messages 257 and 258; subclasses override it.
     */
    public void showTips() {
        
    }

    public void openLoginUI() {
        startActivity(new Intent(baseAct, FriendLogin.class));
    }

    /**
     * @return 公共Handler
     */
    public Handler getBaseHandler() {
        // Created in onCreate, so it is null if called before then.
        return baseHandler;
    }

    /**
     * 初始公共的Handler
     */
    private void initBaseHandler() {
        baseHandler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                // 257 runs only the hook, 258 toasts msg.obj and then runs the hook, 259 closes
                // the loading dialog; other codes are ignored, and 258 needs a non-null obj.
                if (msg.what == 257) {
                    showTips();
                } else if (msg.what == 258) { // 显示提示信息
                    showToastTips(msg.obj.toString());
                    showTips();

                } else if (msg.what == 259) {
                    disPlg();
                }
            }

        };
    }
    
    /**
     * 显示导航模式操作框
     */
    public void showNaviModeOperate() {
        // Entry 0 is a header placeholder that setTitleTx overwrites; options 1 to 4 map to stored
        // modes 0 to 3.
        String[] titles = {"当前偏好:躲避拥堵", "躲避拥堵", "少走高速", "高速优先", "少收费"};
        final ItemChosDialog itemDialog = new ItemChosDialog(this, titles);
        // The stored mode plus one picks the header text; e.g. mode 2 gives titles[3], "高速优先".
        itemDialog.setTitleTx("当前偏好:" + titles[PersistenceDataUtil.getNaviMode() + 1]);
        itemDialog.setSelectedView(PersistenceDataUtil.getNaviMode());
        itemDialog.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof Button) {
                    String tx = ((Button) v).getText().toString();

                    // Each option writes its fixed mode number and confirms with a toast; text
                    // that matches no option changes nothing.
                    if (tx.equals("躲避拥堵")) {
                        PersistenceDataUtil.setNaviMode(0);
                        showToastTips("当前导航偏好为：躲避拥堵");
                    } else if (tx.equals("少走高速")) {
                        PersistenceDataUtil.setNaviMode(1);
                        showToastTips("当前导航偏好为：少走高速");
                    } else if (tx.equals("高速优先")) {
                        PersistenceDataUtil.setNaviMode(2);
                        showToastTips("当前导航偏好为：高速优先");
                    } else if (tx.equals("少收费")) {
                        PersistenceDataUtil.setNaviMode(3);
                        showToastTips("当前导航偏好为：少收费");
                    }

                }

                // Any click closes the dialog, whether or not the mode changed.
                itemDialog.cancel();
            }
        });
        itemDialog.show();
    }
    
    /**
     * 获取系统消息提示
     */
    public void getSystemMessageAlert() {
        // Nothing happens without a data center or while the queue is empty.
        if (XWDataCenter.xwDC == null) {
            return;
        }

        if (XWDataCenter.xwDC.msgParamList == null || XWDataCenter.xwDC.msgParamList.size() <= 0) {
            return;
        }

        // Takes one message from the head of the queue per call, so several queued messages need
        // repeated calls.
        MessageParamA mpa = XWDataCenter.xwDC.msgParamList.removeFirst();
        if (mpa == null) {
            return;
        }

        exeSystemMessage(mpa);
    }
    
    /**
     * 执行系统消息
     *
     * @param ma
     */
    public void exeSystemMessage(MessageParamA ma) {
        // The node is read without a null check, so the caller must supply one.
        int msgType = ma.getMsgType();
        FriendNodeInfo fni = ma.getFni();

        String name;

        // The display name falls back to the login name when the sign name is null, then is masked
        // like the header in showNearByOperate.
        if (fni.getSignName() == null) {
            name = fni.getLogin_name();
        } else {
            name = fni.getSignName();
        }
        if (NumberUtil.isCellPhone(name)) {
            name = name.substring(0, 3) + "*****" + name.substring(8, name.length());
        }


        // Type 1 is an invite and 2 an acceptance; any other value is treated as a refusal.
        if (msgType == 1) {// 邀请
            saveinvite(fni);
            Message msg = baseHandler.obtainMessage(258);
            msg.obj = name + "邀请你添加好友";
            baseHandler.sendMessage(msg);

        } else if (msgType == 2) {// 同意邀请
            saveinviteAgree(fni);
            Message msg = baseHandler.obtainMessage(258);
            msg.obj = name + "接受了你的邀请";
            baseHandler.sendMessage(msg);

        } else { // 拒绝邀请
            saveinviteRefuse(fni);
            Message msg = baseHandler.obtainMessage(258);
            msg.obj = name + "拒绝了你的邀请";
            baseHandler.sendMessage(msg);
        }
    }
    
    /**
     * 存储邀请好友的用户
     */
    public void saveinvite(FriendNodeInfo fni) {
        // A null node or a missing data center skips the save.
        if (fni == null || XWDataCenter.xwDC == null) {
            return;
        }

        String login_name;

        // The name written into the history text is picked and masked the same way as in
        // exeSystemMessage.
        if (fni.getSignName() == null) {
            login_name = fni.getLogin_name();
        } else {
            login_name = fni.getSignName();
        }
        if (NumberUtil.isCellPhone(login_name)) {
            login_name = login_name.substring(0, 3) + "*****" + login_name.substring(8, login_name.length());
        }

        fni.setRecentChat(login_name + "请求添加好友");
        fni.setLastTime("" + System.currentTimeMillis());
        // The introduction field carries the marker ":)invite" on invite entries; the accept and
        // refuse savers set it to "".
        fni.setIntroduction(":)invite"); // 特殊标识

        // The history row is saved first and then its unread state is updated, both keyed to the
        // current account.
        DBManager.saveHistoryMsg(PersistenceDataUtil.getCurAccount(), fni);
        DBManager.getHistoryDB().updateUnread(fni, PersistenceDataUtil.getCurAccount());
    }

    
    /**
     * 存储拒绝用户
     */
    public void saveinviteRefuse(FriendNodeInfo fni) {
        if (fni == null || XWDataCenter.xwDC == null) {
            return;
        }

        String login_name;

        if (fni.getSignName() == null) {
            login_name = fni.getLogin_name();
        } else {
            login_name = fni.getSignName();
        }
        if (NumberUtil.isCellPhone(login_name)) {
            login_name = login_name.substring(0, 3) + "*****" + login_name.substring(8, login_name.length());
        }

        fni.setRecentChat(login_name + "拒绝添加好友");
        fni.setLastTime("" + System.currentTimeMillis());
        // Clearing the introduction removes any invite marker left on this node by saveinvite.
        fni.setIntroduction("");

        DBManager.saveHistoryMsg(PersistenceDataUtil.getCurAccount(), fni);
        DBManager.getHistoryDB().updateUnread(fni, PersistenceDataUtil.getCurAccount());
    }
    
    /**
     * 同意邀请好友
     */
    public void saveinviteAgree(FriendNodeInfo fni) {
        if (fni == null || XWDataCenter.xwDC == null) {
            return;
        }

        String login_name;

        if (fni.getSignName() == null) {
            login_name = fni.getLogin_name();
        } else {
            login_name = fni.getSignName();
        }
        if (NumberUtil.isCellPhone(login_name)) {
            login_name = login_name.substring(0, 3) + "*****" + login_name.substring(8, login_name.length());
        }

        fni.setRecentChat(login_name + "同意添加好友");
        fni.setLastTime("" + System.currentTimeMillis());
        // As with a refusal, an acceptance clears the invite marker.
        fni.setIntroduction("");

        DBManager.saveHistoryMsg(PersistenceDataUtil.getCurAccount(), fni);
        DBManager.getHistoryDB().updateUnread(fni, PersistenceDataUtil.getCurAccount());
    }
    
    /**
     * 检测行网是否工作
     *
     * @return
     */
    public boolean checkXwdcWork() {
        // Ready only when the data center exists and isXWCommLibInited returns non-zero.
        if (XWDataCenter.xwDC != null && XWDataCenter.xwDC.isXWCommLibInited() != 0) {
            return true;
        } else {
            // A missing data center is created here, but the method still returns false.
            if (XWDataCenter.xwDC == null) {
                MainApplication.getInstance().initXWDC();
            }

            // 如果不是游客模式
            if (!PersistenceDataUtil.isTourist()) {
                // Outside tourist mode the service is sent the "login" action; tourists get no
                // login attempt.
                Intent loginServer = new Intent(baseAct, XWServices.class);
                loginServer.setAction("login");
                startService(loginServer);
            }

            // False means a start was only triggered, so callers must check again later.
            return false;
        }
    }
    
    /**
     * 跳转到桌面
     */
    public void gotoHomeActivity() {
        try {
            // Sends the user to the home screen without finishing this activity.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // When no home activity can handle the intent, this activity is finished instead.
            baseAct.finish();
        }
    }
    
    
    /**
     * Writes the system auto-rotate setting, where 1 turns it on and 0 off; putInt's boolean
     * result is only logged, so a failed write goes unnoticed by callers.
     */
    public void setRotation(int open) 
    {
		//设置系统自动旋转屏幕开关
		boolean bOpen = Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, open);
        Log.e("base", "open:"+bOpen);
        
	}
    
}
