/*
 * Shows the current account's own profile and lets the user change the head picture, nickname and
 * password. On resume it reads the account's own record from the friend database and fills the
 * views. It then posts message 4355 to mHander, which re-reads the record and reposts itself until
 * onPause removes it. A picked image is uploaded on a worker thread, and the reply returns to
 * mHander as 4353; a reply containing "1" triggers a fresh detail request. Nickname and password
 * edits use dialogs built once and reused, which send null-terminated GBK bytes through
 * changPasswdSignName; onDestroy drops pending messages and releases both dialogs.
 */
package talvevan.android.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okgo.OkGo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import talvevan.android.FriendNodeInfo;
import talvevan.android.XWCodeTrans;
import talvevan.android.XWDataCenter;
import talvevan.android.bean.HeadTimeBean;
import talvevan.android.sqlite.DBManager;
import talvevan.android.ui.base.SwipeBackBaseUI;
import talvevan.android.util.Http;
import talvevan.android.util.NetTaskUtil;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.view.CropImgChosDialog;
import talvevan.android.view.InputDialog;

import ydx.android.R;

/**
 * 个人资料界面
 */

public class PersonalUI extends SwipeBackBaseUI implements View.OnClickListener {
    private String TAG = PersonalUI.class.getSimpleName();

    private ImageView img_head;
    private TextView tv_nickname, tv_signature, tv_sex, tv_area, tv_account;
    private CropImgChosDialog imgChosDialog;

    /**
     * headPath is not read or written anywhere in this class.
     */
    private String headPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_personal);
        initView();
        initData();
    }

    /**
     * Passes the shared headBeanMap with the current account, the same map setDetail reads for the
     * cached picture path.
     */
    private void initData() {
        NetTaskUtil.getDetailTask(XWDataCenter.headBeanMap, PersistenceDataUtil.getCurAccount());
    }

    /**
     * Both the owner and the friend argument are the current account, so this fetches the user's
     * own entry; a null result leaves every view and fni unchanged. A non-empty picPath cached in
     * headBeanMap under the login name wins over the stored icon, which is used only when the
     * cached value is null or empty.
     */
    public void setDetail() {
        fni = DBManager.getFriendDB().getAFriend(PersistenceDataUtil.getCurAccount(), PersistenceDataUtil.getCurAccount());
        if (null != fni) {
            HeadTimeBean headTimeBean = XWDataCenter.headBeanMap.get(fni.getLogin_name());
            String picPath = null;
            if (headTimeBean != null) {
                picPath = headTimeBean.getPicPath();
            }
            if (TextUtils.isEmpty(picPath)) {
                picPath = fni.getIcon();
            }
            setHeadPic(picPath);
            setNickName(fni.getSignName());
            setSex(fni.getSex());
            setSignature(fni.getIntroduction());
            setArea(fni.getArea());
            setAccount(fni.getLogin_name());
        }
    }

    /**
     * Like the other text setters, a null value keeps whatever text the view already shows instead
     * of clearing it.
     */
    private void setAccount(String account) {
        if (null != account) {
            tv_account.setText(account);
        }
    }

    private void setArea(String area) {
        if (null != area) {
            tv_area.setText(area);
        }
    }

    private void setNickName(String name) {
        if (null != name) {
            tv_nickname.setText(name);
        }
    }

    /**
     * Only 0 maps to 男; any other value, including negative ones, shows 女, and both labels pass
     * through doTrans.
     */
    private void setSex(int sex) {
        if (0 == sex) {
            tv_sex.setText(XWCodeTrans.doTrans("男"));
        } else {
            tv_sex.setText(XWCodeTrans.doTrans("女"));
        }
    }

    /**
     * Returns "" rather than null when the view is missing, so uploadPic can call trim on it
     * without a null check.
     */
    private String getSignature() {
        String text = "";
        if (null != tv_signature) {
            text = tv_signature.getText().toString();
        }
        return text;
    }

    /**
     * Written on the upload thread with the trimmed and, when non-empty, GBK URL-encoded text;
     * read on the main thread by case 4354, which shows it and saves it as the introduction.
     */
    private String signatureStr;

    private void setSignature(String signature) {
        if (null != signature) {
            tv_signature.setText(signature);
        }
    }

    /**
     * The signature, area and sex views get this class as their listener, but onClick has no case
     * for their ids, so tapping them does nothing here.
     */
    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("个人资料");
        findViewById(R.id.qrcode_rl).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        img_head = (ImageView) findViewById(R.id.detail_img);

        tv_nickname = (TextView) findViewById(R.id.nickname);
        tv_nickname.setOnClickListener(this);

        tv_signature = (TextView) findViewById(R.id.signature);
        tv_signature.setOnClickListener(this);

        findViewById(R.id.layout_head).setOnClickListener(this);

        tv_area = (TextView) findViewById(R.id.area);
        tv_area.setOnClickListener(this);

        tv_sex = (TextView) findViewById(R.id.sex);
        tv_sex.setOnClickListener(this);

        tv_account = (TextView) findViewById(R.id.account);

        findViewById(R.id.passwd_rl).setOnClickListener(this);
    }

    /**
     * Finishes baseAct directly; onBackPressed routes here instead of calling super.
     */
    private void closeUI() {
        baseAct.finish();
    }

    @Override
    public void onBackPressed() {
        closeUI();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeUI();
                break;
            case R.id.layout_head:
                if (fni != null) {
                    // The request code 4103 must match the case in onActivityResult. The picker
                    // only opens after setDetail has found the user's own record.
                    selectImage(4103);
                }
                break;
            case R.id.nickname:
                modifySign();
                break;
            case R.id.qrcode_rl:
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MyQrcode.class);
                startActivity(intent);

                break;
            case R.id.passwd_rl:
                showPasswdDg();
                break;
        }
    }

    private void showPasswdDg() {
        // The dialog is built once and reused until clearData nulls it. titles[0] is the dialog
        // title, and the loop from index 1 turns the other two titles into the hints of two
        // password fields.
        if (null == pwdDialog) {
            String[] titles = new String[]{"修改密码", "新密码", "再次确认密码"};
            InputDialog.OnConfirmListener listener = new InputDialog.OnConfirmListener() {
                @Override
                public void onConfirm(String[] inputedData) {
                    // Two entries are needed, the new password and its confirmation; either one
                    // empty is rejected before comparing them.
                    if (null == inputedData || inputedData.length < 2) {
                        Toast.makeText(PersonalUI.this, "输入有误，请检查输入", Toast.LENGTH_SHORT).show();
                    } else {
                        if (TextUtils.isEmpty(inputedData[0])
                                || TextUtils.isEmpty(inputedData[1])) {
                            Toast.makeText(PersonalUI.this, "输入有误，请检查输入", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!inputedData[0].equals(inputedData[1])) {
                                Toast.makeText(PersonalUI.this, "两次输入不一致，请重新输入", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    // Each argument is GBK text with a trailing NUL, so "abc"
                                    // becomes the four bytes a, b, c, 0. The old-password slot
                                    // gets a lone NUL. The local save that follows uses
                                    // default-charset bytes without a NUL, and it runs only when
                                    // the call above does not throw.
                                    XWDataCenter.xwDC.changPasswdSignName(XWDataCenter.xwDC.cid, (PersistenceDataUtil.getCurAccount() + "\0").getBytes("GBK")//loginname
                                            , "\0".getBytes("GBK")//oldpassw
                                            , (inputedData[0] + "\0").getBytes("GBK")//newpsw
                                    );
                                    PersistenceDataUtil.saveLoginUser(PersistenceDataUtil.getCurAccount().getBytes(), inputedData[0].getBytes(), 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Dismissed whether or not the change call threw, since an
                                // exception is only printed.
                                pwdDialog.dismiss();
                            }
                        }
                    }
                }
            };

            LayoutInflater inflater = LayoutInflater.from(baseAct);
            List<EditText> inputViews = new ArrayList<>();
            for (int i = 1; i < titles.length; i++) {
                EditText et = (EditText) inflater.inflate(R.layout.input_edittext_layout, null);
                et.setHint(titles[i]);
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                et.setMaxEms(31);
                inputViews.add(et);
            }
            pwdDialog = new InputDialog(baseAct, titles, inputViews);
            pwdDialog.setConfirmListener(listener);
        }
        pwdDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /* 选择图片后上传头像 */
        if (resultCode == 1004 && null != data) {
            switch (requestCode) {
                case 4103:
                    // Only the first selected item is uploaded, and the signature currently on
                    // screen goes along as the message text.
                    ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (imageItems != null && imageItems.size() > 0) {
                        uploadPic(imageItems.get(0).path, PersistenceDataUtil.getCurAccount(), getSignature(), 4353);
                    }
                    break;
            }
        }
    }

    private void setHeadPic(String localPath) {
        // A path containing "+" is GBK URL-encoded as a whole, so "a+b.jpg" becomes "a%2Bb.jpg"
        // and the plus is not read as a space. Other paths are appended raw, and if encoding fails
        // the raw path is kept.
        if (!TextUtils.isEmpty(localPath) && localPath.contains("+")) {
            try {
                localPath = URLEncoder.encode(localPath, "gbk");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        ImageLoader.getInstance().displayImage(Http.getHeadPicUrl() + localPath,
                img_head, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Any load failure falls back to the bundled default portrait.
                        img_head.setImageResource(R.drawable.icon_mine_portri);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
    }

    //上传头像，结果以消息类型 messageType 发回 mHander
    private void uploadPic(final String path, final String myLogin, final String nickname ,final int messageType) {
        // Shows the progress indicator that case 4353 dismisses. The blocking upload runs on a new
        // thread, and its result is handed back through mHander.
        showPlg("");
        new Thread() {
            public void run() {
                try {
                    // The nickname parameter carries the signature text from getSignature; it is
                    // trimmed and encoded only if something is left.
                    signatureStr = nickname.trim();
                    if (signatureStr.length() > 0) {
                        signatureStr = URLEncoder.encode(signatureStr, "GBK");
                    }
                    // The query carries the encoded login name, the message and the web access
                    // password; the picked file is sent as a multipart field named uploaded_file.
                    String API_imgURL = Http.getUploadUrl() +
                            "?devicename=" + URLEncoder.encode(myLogin.trim(), "GBK") +
                            "&message=" + signatureStr +
                            "&pwd=" + XWDataCenter.getWEBAccessPassword();
                    File sourceFile = null;
                    if (path != null) {
                        sourceFile = new File(path);
                    }
                    //上传文件
                    List<File> files = new ArrayList<>();
                    files.add(sourceFile);
                    // execute() blocks this worker thread until the server answers.
                    Response response = OkGo.post(API_imgURL)
                            .addFileParams("uploaded_file", files)
                            .execute();
                    Message msg = mHander.obtainMessage();
                    msg.what = messageType;
                    // The body string becomes msg.obj. On any exception the catch below sends an
                    // empty message with the same what, so obj is null and the handler reports a
                    // failure.
                    msg.obj = response.body().string();
                    mHander.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHander.sendEmptyMessage(messageType);
                }
            }
        }.start();
    }

    /**
     * Created as a field of the activity, so its messages are handled on the main thread. Messages
     * that arrive after bIsDestroy is set are dropped, which keeps late uploads and refreshes from
     * touching released views.
     */
    Handler mHander = new Handler() {
        public void handleMessage(Message msg) {
            if (bIsDestroy) {
                return;
            }
            switch (msg.what) {
                case 1:
                    disPlg();
                    break;
                case 4353:
                    disPlg();
                    String response = (String) msg.obj;
                    // Any reply containing the character 1 counts as success. A null obj from the
                    // exception path, or any other text, shows the retry toast.
                    if (response != null && response.contains("1")) {
                        showToastTips("头像上传成功");
                        NetTaskUtil.getDetailTask(XWDataCenter.headBeanMap, PersistenceDataUtil.getCurAccount());
                    } else {
                        showToastTips("上传失败请重试！");
                    }
                    break;
                case 4354:
                    Log.e(TAG, "个性签名更新成功");
                    String sign = (String) msg.obj;
                    Log.e(TAG, "response:" + sign);
                    // Only a non-null signatureStr is shown and saved. The node built here carries
                    // just the login name and introduction before saveNode updates or inserts it.
                    if (null != signatureStr) {
                        setSignature(signatureStr);
                        FriendNodeInfo node = new FriendNodeInfo();
                        node.setLogin_name(PersistenceDataUtil.getCurAccount());
                        node.setIntroduction(signatureStr);
                        saveNode(node);
                    }
                    break;
                case 4355:
                    Log.e(TAG, "获取详情资料成功");
                    setDetail();
                    // Reposting keeps the refresh loop going every six seconds; stopRefresh in
                    // onPause removes the pending message, and startRefresh in onResume restarts
                    // it.
                    mHander.sendEmptyMessageDelayed(4355, 6000);
                    break;
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing 4355 first and then every callback and message leaves nothing queued that could
        // run after clearData.
        if (mHander != null) {
            mHander.removeMessages(4355);
            mHander.removeCallbacksAndMessages(null);
        }
        clearData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startRefresh();
    }

    /**
     * The first refresh runs at once, the second after 3600 ms, and each later one six seconds
     * after the previous one.
     */
    private void startRefresh() {
        setDetail();
        mHander.sendEmptyMessageDelayed(4355, 3600);
    }

    private void stopRefresh() {
        mHander.removeMessages(4355);
    }

    /**
     * Filled by setDetail; it stays null until the user's own record is found, and while null the
     * head picture cannot be changed.
     */
    FriendNodeInfo fni;
    private InputDialog nickDialog;
    private InputDialog pwdDialog;

    /**
     * Does nothing when xwDC is null. The local fni fetched from xwDC here shadows the field, so
     * the check depends on xwDC rather than on setDetail.
     */
    private void modifySign() {
        if (XWDataCenter.xwDC == null) {
            return;
        }
        FriendNodeInfo fni = XWDataCenter.xwDC.getFNInfoFromID(xwDC.cid);
        if (fni != null) {
            if (null == nickDialog) {
                String[] titles = new String[]{"修改昵称", "新昵称"};
                InputDialog.OnConfirmListener listener = new InputDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(String[] inputedData) {
                        // Any array with at least one entry is accepted, so an empty nickname is
                        // still sent. It goes in the second slot as NUL-terminated GBK bytes, with
                        // a lone NUL in the password slot.
                        if (null != inputedData && inputedData.length > 0) {
                            try {
                                XWDataCenter.xwDC.changPasswdSignName(XWDataCenter.xwDC.cid, (PersistenceDataUtil.getCurAccount() + "\0").getBytes("GBK")//loginname
                                        , (inputedData[0] + "\0").getBytes("GBK")
                                        , "\0".getBytes("GBK")//newpsw
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Dismissed even if the change call threw, since the exception is only
                            // printed.
                            nickDialog.dismiss();
                        } else {
                            showToastTips("输入有误，请检查输入");
                        }
                    }
                };
                nickDialog = new InputDialog(this, titles);
                nickDialog.setConfirmListener(listener);
            }
            nickDialog.show();

        }
    }

    //保存节点到好友数据库
    public void saveNode(FriendNodeInfo fn) {
        // A node without a login name is skipped. Otherwise the online type is forced to -1 before
        // storing.
        if (fn == null || fn.getLogin_name().length() < 1) {//校验节点是否有效
            return;
        }
        fn.setOnline_type(-1);

        // Without a friend database nothing is stored. An existing entry for the current account
        // is updated, and a missing one is inserted.
        if (DBManager.friendDB != null) {
            if (DBManager.friendDB.isExistFriend(fn, PersistenceDataUtil.getCurAccount())) {
                //更新
                DBManager.friendDB.updateFriendNode(fn, PersistenceDataUtil.getCurAccount());
            } else {
                DBManager.friendDB.saveFriendNode(fn, PersistenceDataUtil.getCurAccount());
            }
        }
    }

    /**
     * Both dialogs are cleared and nulled so the next show builds them again.
     */
    private void clearData() {
        if (null != nickDialog) {
            nickDialog.clearData();
            nickDialog = null;
        }
        if (null != pwdDialog) {
            pwdDialog.clearData();
            pwdDialog = null;
        }
    }
}
