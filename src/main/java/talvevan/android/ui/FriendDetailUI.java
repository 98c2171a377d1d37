/*
 * Shows one friend's profile, identified by the friendAccount extra of the starting intent.
 * onCreate builds the views, then initData reads the account and starts a NetTaskUtil detail
 * request that uses XWDataCenter.headBeanMap. While the screen is resumed, a Handler loop rereads
 * the friend from DBManager and repaints every field: once at once, then after 3600 ms, then every
 * 3000 ms. onPause stops the loop and onDestroy drops all pending messages. The chat row opens the
 * chat record and closes this screen; the QR code row opens MyQrcode.
 */
package talvevan.android.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import talvevan.android.FriendNodeInfo;
import talvevan.android.XWCodeTrans;
import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.HeadTimeBean;
import talvevan.android.bus.event.FriendNodeUpdateEvent;
import talvevan.android.sqlite.DBManager;
import talvevan.android.ui.base.SwipeBackBaseUI;
import talvevan.android.util.Http;
import talvevan.android.util.NetTaskUtil;
import talvevan.android.util.NumberUtil;

import ydx.android.R;

public class FriendDetailUI extends SwipeBackBaseUI implements View.OnClickListener {

    private String TAG = FriendDetailUI.class.getSimpleName();
    public XWDataCenter xwDC;

    /**
     * Null when the intent carries no extras or no friendAccount key.
     */
    private String friendAccount;
    private ImageView img_head;
    private TextView tv_nickname;
    private TextView tv_signature;
    private TextView tv_area;
    private TextView tv_sex;
    private TextView tv_account;

    /**
     * The last record read by setDetail. It stays null until a database lookup succeeds, and while
     * it is null the chat click does nothing.
     */
    FriendNodeInfo fni;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_friend_detail);
        xwDC = ((MainApplication) getApplication()).getDC(this);
        initView();
        initData();
    }

    //得到好友的账户名称
    private String getFriendAccount() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String account = null;
        if (bundle != null) {
            account = bundle.getString("friendAccount");
        }
        return account;
    }

    private void initData() {
        friendAccount = getFriendAccount();
        // The detail request is started once per creation. The screen is first painted from the
        // database in onResume, not here.
        NetTaskUtil.getDetailTask(XWDataCenter.headBeanMap, friendAccount);
    }


    private static final int MSG_UPDATE_DETAIL = 0x1103;

    private void startRefresh() {
        setDetail();
        // Paints immediately, then schedules the first repeat after 3600 ms; the handler continues
        // every 3000 ms after that. Each call queues one more loop, so this relies on onPause
        // calling stopRefresh first.
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_DETAIL, 3600);
    }

    private void stopRefresh() {
        // Removes only pending MSG_UPDATE_DETAIL messages. That is enough to end the loop, because
        // each message schedules the next one.
        mHandler.removeMessages(MSG_UPDATE_DETAIL);
    }

    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_DETAIL:
                    Log.e(TAG, "mHandler MSG_UPDATE_DETAIL");
                    setDetail();
                    // Re-posting from inside the handler is what makes this a periodic refresh.
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_DETAIL, 3000);
                    break;
            }
        }
    };

    public void setDetail(){
        // The record is reread from the database on every tick, so data stored by the detail
        // request shows up on the next tick. If no record exists, nothing on screen changes.
        fni = DBManager.getANodeInfo(friendAccount);
        if(fni != null){
            // A picture path cached in headBeanMap for this login name wins. The record's own icon
            // is used only when that path is missing or empty.
            HeadTimeBean headTimeBean = XWDataCenter.headBeanMap.get(fni.getLogin_name());
            String picPath = null;
            if(headTimeBean != null){
                picPath = headTimeBean.getPicPath();
            }
            if(TextUtils.isEmpty(picPath)){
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

    private void setAccount(String str){
        if(str != null){
            // Phone-number accounts are masked: the first three characters are kept, indexes 3 to
            // 7 become five asterisks, and the rest from index 8 stays. For example, 12345678901
            // becomes 123*****901.
            if(NumberUtil.isCellPhone(str)){
                str = str.substring(0,3)+"*****"+str.substring(8,str.length());
            }
            tv_account.setText(str);
        }
    }
    private void setArea(String str){
        if(str != null){
            tv_area.setText(str);
        }
    }

    private void setNickName(String name) {
        if(name != null) {
            tv_nickname.setText(name);
        }
    }

    private void setSex(int sex){
        // A value of 0 maps to the male label. Every other value, including unknown codes, shows
        // the female label.
        if(sex == 0){
            tv_sex.setText(XWCodeTrans.doTrans("男"));
        } else {
            tv_sex.setText(XWCodeTrans.doTrans("女"));
        }
    }

    private void setSignature(String str){
        if(str != null) {
            tv_signature.setText(str);
        }
    }


    private void initView() {
        ((TextView) findViewById(R.id.title))
                .setText("详细资料");
        findViewById(R.id.ll_chat).setOnClickListener(this);
        RelativeLayout qrcode_rl= (RelativeLayout)findViewById(R.id.qrcode_rl);//二维码添加好友
        qrcode_rl.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        img_head = (ImageView) findViewById(R.id.detail_img);
        tv_nickname= (TextView) findViewById(R.id.nickname);

        tv_signature = (TextView) findViewById(R.id.signature);
        tv_signature.setOnClickListener(this);

        RelativeLayout user_pic = (RelativeLayout) findViewById(R.id.layout_head);
        user_pic.setOnClickListener(this);

        tv_area = (TextView) findViewById(R.id.area);
        tv_area.setOnClickListener(this);

        tv_sex = (TextView) findViewById(R.id.sex);
        tv_sex.setOnClickListener(this);

        tv_account = (TextView) findViewById(R.id.account);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_chat:
                // Ignored until setDetail has loaded a record. After opening the chat this screen
                // finishes, so going back skips it.
                if (fni != null) {
                    UIManager.openChatRecord(baseAct, fni);
                    baseAct.finish();
                }
                break;
            case R.id.back:
                baseAct.finish();
                break;
            case R.id.qrcode_rl:
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MyQrcode.class);
                startActivity(intent);
                break;
        }
    }

    private void setHeadPic(String name){
        String url = null;
        // Only names containing '+' are percent-encoded, in GBK, before being appended to the head
        // picture base URL. If encoding fails, the raw name is used.
        if(!TextUtils.isEmpty(name) && name.contains("+")){
            try {
                name = URLEncoder.encode(name,"gbk");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        url = Http.getHeadPicUrl()+name;
        ImageLoader.getInstance().displayImage(url, img_head, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {

            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

                // Any load failure falls back to the default portrait drawable. The other
                // callbacks are left empty.
                img_head.setImageResource(R.drawable.icon_mine_portri);
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {

            }
        });


    }
    @Override
    public void onDestroy(){
        // removeCallbacksAndMessages(null) clears every queued message and runnable on this
        // handler, so no refresh runs after the activity is gone.
        if (mHandler!=null){
            mHandler.removeMessages(MSG_UPDATE_DETAIL);
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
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

    @Subscribe
    public void onFriendNodeUpdateEvent(FriendNodeUpdateEvent event) {
        Log.e(TAG, "onFriendNodeUpdateEvent");
        // Repaints at once when a friend update event is delivered, without waiting for the next
        // timer tick.
        setDetail();
    }

}
