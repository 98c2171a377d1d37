/*
 * Settings screen with seven on/off switches, each mirroring a value stored through
 * PersistenceDataUtil, plus rows that open AboutUI, call checkAppDownLoad, call logout_XWIM or go
 * to the login screen. A setting can be flipped two ways: by sliding its switch, whose listener
 * initView attaches, or by tapping its row, which onClick routes to the matching click method;
 * both paths run the same steps. Each toggle reads the stored value, writes its opposite, triggers
 * any side effect (a service start, a handler message, a listener stop, a toast), then calls the
 * matching set...Switch method so the view is redrawn from storage. onResume repeats that redraw
 * for every switch through updateSwitch.
 */
package talvevan.android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvinex.util.WakeUtil;

import talvevan.android.FriendLogin;
import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.service.ShakeService;
import talvevan.android.service.XWServices;
import talvevan.android.ui.base.SwipeBackBaseUI;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.view.PushSlideSwitchView;

import ydx.android.R;

public class SettingUI extends SwipeBackBaseUI implements View.OnClickListener{

    /**
     * Log tag; the lifecycle and init messages here are logged at error level under it.
     */
    private String TAG = SettingUI.class.getSimpleName();

    /**
     * Filled by ButterKnife.bind in onCreate through the generated SettingUI_ViewBinding, which
     * assigns these fields directly, so they must stay non-private; they are null until binding
     * runs.
     */
    @BindView(R.id.shake_switch)
    PushSlideSwitchView shakeSwitch;
    @BindView(R.id.float_switch)
    PushSlideSwitchView floatSwitch;
    @BindView(R.id.wake_switch)
    PushSlideSwitchView wakeSwitch;
    @BindView(R.id.online_switch)
    PushSlideSwitchView onlineSwitch;
    @BindView(R.id.voiceplay_switch)
    PushSlideSwitchView voicePlaySwitch;
    @BindView(R.id.keepscreen_switch)
    PushSlideSwitchView keepScreenSwitch;

    /**
     * Checked means the stored navigation rotation value is 0; see setNaviRotationSwitch.
     */
    @BindView(R.id.navi_rotation_switch)
    PushSlideSwitchView naviRotationSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        setContentView(R.layout.ui_setting);
        // Binding must come after setContentView, because the switches are looked up in the
        // inflated layout, and before initView, which uses them at once.
        ButterKnife.bind(this);
        initView();
    }

    protected void initView() {
        Log.e(TAG, "initView");
        // The back button, title, version label and rows are looked up directly instead of bound;
        // every row sends its clicks to onClick on this activity.
        findViewById(R.id.back) .setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("设置");
        TextView txVer = (TextView) findViewById(R.id.tx_ver);
        // Version label, e.g. a version name of 2.1 is shown as v2.1.
        String strVer = "v"+MainApplication.getVerName(baseAct);
        txVer.setText(strVer);

        findViewById(R.id.ll_shake).setOnClickListener(this);
        findViewById(R.id.ll_float).setOnClickListener(this);
        findViewById(R.id.ll_wake).setOnClickListener(this);
        findViewById(R.id.ll_online_status).setOnClickListener(this);
        findViewById(R.id.ll_voiceplay).setOnClickListener(this);
        findViewById(R.id.ll_keepscreen).setOnClickListener(this);
        findViewById(R.id.ll_navirotation).setOnClickListener(this);
        findViewById(R.id.layout05).setOnClickListener(this);
        findViewById(R.id.layout06).setOnClickListener(this);
        findViewById(R.id.ll_exit).setOnClickListener(this);
        findViewById(R.id.ll_switch).setOnClickListener(this);

        // The listener ignores isChecked and negates the stored flag instead, so storage, not the
        // slide direction, decides the new state; setShakeSwitch at the end makes the view match
        // storage. Same steps as clickShake.
        shakeSwitch.setOnChangeListener(new PushSlideSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChange(PushSlideSwitchView switchView, boolean isChecked) {
                Log.e("", "onSwitchChange:"+isChecked);
                PersistenceDataUtil.setShake(MainApplication.getInstance(),
                        !PersistenceDataUtil.isShake(MainApplication
                                .getInstance()));

                // ShakeService is started in both cases; only the action, ACTION_SHAKE or
                // ACTION_SHAKE_STOP, tells it which way the setting went.
                if(PersistenceDataUtil.isShake(MainApplication.getInstance())) {
                    Intent intentShake = new Intent(baseAct, ShakeService.class);
                    intentShake.setAction("ACTION_SHAKE");
                    baseAct.startService(intentShake);
                }else {
                    Intent intentShake = new Intent(baseAct, ShakeService.class);
                    intentShake.setAction("ACTION_SHAKE_STOP");
                    baseAct.startService(intentShake);
                }

                setShakeSwitch();
            }
        });
        // Each set...Switch call after a listener is attached gives the switch its starting
        // position from the stored value.
        setShakeSwitch();

        floatSwitch.setOnChangeListener(new PushSlideSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChange(PushSlideSwitchView switchView, boolean isChecked) {
                PersistenceDataUtil.setFloatLogo(MainApplication.getInstance(),
                        !PersistenceDataUtil.isFloatLogo(MainApplication
                                .getInstance()));

                // Only turning the floating logo off sends message 45 to the shared handler;
                // turning it on sends nothing here.
                if (!PersistenceDataUtil.isFloatLogo(MainApplication
                        .getInstance())) {

                    XWDataCenter.XWMsghandle.sendEmptyMessage(45);
                }

                setFloatSwitch();
            }
        });
        setFloatSwitch();
        wakeSwitch.setOnChangeListener(new PushSlideSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChange(PushSlideSwitchView switchView, boolean isChecked) {
                PersistenceDataUtil.setWake(MainApplication.getInstance(), !PersistenceDataUtil.isWake(MainApplication.getInstance()));
                // Turning wake off stops the WakeUtil listener; turning it on does not start it
                // here.
                if(!PersistenceDataUtil.isWake(MainApplication.getInstance())){
                    WakeUtil.getInstance().stopListener();
                }
                setWakeSwitch();
            }
        });

        setWakeSwitch();
        onlineSwitch.setOnChangeListener(new PushSlideSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChange(PushSlideSwitchView switchView, boolean isChecked) {
                // Status is a string: exactly 联机 counts as online and any other value, including
                // 显示为脱机, as offline, so a toggle always lands on one of these two. A toast appears
                // only when setStatus returns true.
                if (PersistenceDataUtil.getStatus(MainApplication.getInstance()).equals("联机")){
                    if(PersistenceDataUtil.setStatus(MainApplication.getInstance(),"显示为脱机")){
                        baseAct.showToastTips("设置隐身成功");
                    }
                }else{
                    if(PersistenceDataUtil.setStatus(MainApplication.getInstance(),"联机")){
                        baseAct.showToastTips("设置在线成功");
                    }
                }

                setOnlineSwitch();

            }
        });
        setOnlineSwitch();

        voicePlaySwitch.setOnChangeListener(new PushSlideSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChange(PushSlideSwitchView switchView, boolean isChecked) {

                if(PersistenceDataUtil.isVoiceOpen()){
                    PersistenceDataUtil.setVoiceStatus(false);
                    baseAct.showToastTips("取消自动播报");
                }else{
                    PersistenceDataUtil.setVoiceStatus(true);
                    baseAct.showToastTips("启动自动播报");
                }

                setVoicePlaySwitch();
            }
        });
        setVoicePlaySwitch();

        keepScreenSwitch.setOnChangeListener(new PushSlideSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChange(PushSlideSwitchView switchView, boolean isChecked) {

                // Besides storing the flag, XWServices is started with the action screen_off or
                // screen_on, which passes the change on to that service.
                if(PersistenceDataUtil.isKeepScreenOpen()){
                    PersistenceDataUtil.setKeepScreen(false);
                    baseAct.showToastTips("取消行车屏幕常亮");

                    Intent i = new Intent(MainApplication.getInstance(),XWServices.class);
                    i.setAction("screen_off");
                    startService(i);

                }else{
                    PersistenceDataUtil.setKeepScreen(true);
                    baseAct.showToastTips("启动行车屏幕常亮");

                    Intent i = new Intent(MainApplication.getInstance(),XWServices.class);
                    i.setAction("screen_on");
                    startService(i);

                }

                setKeepScreenSwitch();
            }
        });
        setKeepScreenSwitch();

        naviRotationSwitch.setOnChangeListener(new PushSlideSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChange(PushSlideSwitchView switchView, boolean isChecked) {

                // Inverted flag: 0 means rotation is on and the switch checked. From 0 the value
                // becomes 1 (off); from any other value, e.g. 1 or 2, it goes back to 0 (on).
                if(PersistenceDataUtil.getNaviRotation() == 0){
                    PersistenceDataUtil.setNaviRotation(1);
                    baseAct.showToastTips("取消导航转屏");
                }else{
                    PersistenceDataUtil.setNaviRotation(0);
                    baseAct.showToastTips("启动导航转屏");
                }

                setNaviRotationSwitch();
            }
        });
        setNaviRotationSwitch();
    }

    /**
     * Row-tap path for the shake setting; it repeats the shake switch listener step for step, so a
     * change to one must be copied to the other.
     */
    private void clickShake() {
        PersistenceDataUtil.setShake(MainApplication.getInstance(),
                !PersistenceDataUtil.isShake(MainApplication
                        .getInstance()));

        if(PersistenceDataUtil.isShake(MainApplication.getInstance())) {
            Intent intentShake = new Intent(baseAct, ShakeService.class);
            intentShake.setAction("ACTION_SHAKE");
            baseAct.startService(intentShake);
        }else {
            Intent intentShake = new Intent(baseAct, ShakeService.class);
            intentShake.setAction("ACTION_SHAKE_STOP");
            baseAct.startService(intentShake);
        }

        setShakeSwitch();
    }

    /**
     * Row-tap twin of the wake switch listener.
     */
    private void clickWake() {

        PersistenceDataUtil.setWake(MainApplication.getInstance(), !PersistenceDataUtil.isWake(MainApplication.getInstance()));
        if(!PersistenceDataUtil.isWake(MainApplication.getInstance())){
            WakeUtil.getInstance().stopListener();
        }
        setWakeSwitch();
    }

    /**
     * Row-tap twin of the floating logo switch listener, including message 45 when the logo is
     * turned off.
     */
    private void clickFloat() {

        PersistenceDataUtil.setFloatLogo(MainApplication.getInstance(),
                !PersistenceDataUtil.isFloatLogo(MainApplication.getInstance()));
        if(! PersistenceDataUtil.isFloatLogo(MainApplication.getInstance())){

            XWDataCenter.XWMsghandle.sendEmptyMessage(45);
        }

        setFloatSwitch();

    }

    /**
     * Row-tap twin of the online switch listener.
     */
    public void clickOnLine(){
        if (PersistenceDataUtil.getStatus(MainApplication.getInstance()).equals("联机")){
            if(PersistenceDataUtil.setStatus(MainApplication.getInstance(),"显示为脱机")){
                baseAct.showToastTips("设置隐身成功");
            }
        }else{
            if(PersistenceDataUtil.setStatus(MainApplication.getInstance(),"联机")){
                baseAct.showToastTips("设置在线成功");
            }
        }

        setOnlineSwitch();
    }

    /**
     * Row-tap twin of the voice broadcast switch listener.
     */
    public void clickvoicePlay() {

        if(PersistenceDataUtil.isVoiceOpen()){
            PersistenceDataUtil.setVoiceStatus(false);
            baseAct.showToastTips("取消自动播报");
        }else{
            PersistenceDataUtil.setVoiceStatus(true);
            baseAct.showToastTips("启动自动播报");
        }

        setVoicePlaySwitch();
    }

    /**
     * Row-tap twin of the keep-screen listener; only the toast shown when turning it on is worded
     * differently (开启 instead of 启动).
     */
    public void clickKeepScreen() {

        if(PersistenceDataUtil.isKeepScreenOpen()){
            PersistenceDataUtil.setKeepScreen(false);
            baseAct.showToastTips("取消行车屏幕常亮");

            Intent i = new Intent(MainApplication.getInstance(),XWServices.class);
            i.setAction("screen_off");
            startService(i);

        }else{
            PersistenceDataUtil.setKeepScreen(true);
            baseAct.showToastTips("开启行车屏幕常亮");

            Intent i = new Intent(MainApplication.getInstance(),XWServices.class);
            i.setAction("screen_on");
            startService(i);

        }

        setKeepScreenSwitch();
    }

    /**
     * Row-tap twin of the navigation rotation listener, with the same inverted 0/1 rule.
     */
    public void clickNaviRotation(){

        if(PersistenceDataUtil.getNaviRotation() == 0){
            PersistenceDataUtil.setNaviRotation(1);
            baseAct.showToastTips("取消导航转屏");
        }else{
            PersistenceDataUtil.setNaviRotation(0);
            baseAct.showToastTips("开启导航转屏");
        }

        setNaviRotationSwitch();
    }

    /**
     * The set...Switch methods only read storage and set the view; they never write a setting.
     */
    public void setShakeSwitch(){
        if(PersistenceDataUtil.isShake(MainApplication
                .getInstance())) {
            shakeSwitch.setChecked(true);
        }else
            shakeSwitch.setChecked(false);
    }

    public void setFloatSwitch(){
        if( PersistenceDataUtil.isFloatLogo(MainApplication
                .getInstance())) {
            floatSwitch.setChecked(true);
        }else
            floatSwitch.setChecked(false);
    }

    public void setWakeSwitch(){
        if( PersistenceDataUtil.isWake(MainApplication
                .getInstance())) {
            wakeSwitch.setChecked(true);
        }else
            wakeSwitch.setChecked(false);
    }

    public void setOnlineSwitch(){
        if ( PersistenceDataUtil.getStatus(MainApplication
                .getInstance()).equals("联机")) {
            onlineSwitch.setChecked(true);
        }else
            onlineSwitch.setChecked(false);
    }

    public void setVoicePlaySwitch(){
        if( PersistenceDataUtil.isVoiceOpen()) {
            voicePlaySwitch.setChecked(true);
        }else
            voicePlaySwitch.setChecked(false);
    }

    public void setKeepScreenSwitch(){
        if(PersistenceDataUtil.isKeepScreenOpen()) {
            keepScreenSwitch.setChecked(true);
        }else
            keepScreenSwitch.setChecked(false);
    }

    public void setNaviRotationSwitch(){
        // Checked only when the stored value is exactly 0; any other number shows as off.
        if(PersistenceDataUtil.getNaviRotation() == 0) {
            naviRotationSwitch.setChecked(true);
        }else
            naviRotationSwitch.setChecked(false);
    }


    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();
        // Re-reads every setting so the switches match storage each time the screen comes back
        // into view, including changes made elsewhere while it was hidden.
        updateSwitch();
    }

    public void updateSwitch(){
        setShakeSwitch();
        setFloatSwitch();
        setWakeSwitch();
        setOnlineSwitch();
        setVoicePlaySwitch();
        setKeepScreenSwitch();
        setNaviRotationSwitch();

    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id over the rows registered in initView; an id not listed here gets
        // no action.
        if (view.getId() == R.id.layout05) {
            baseAct.startActivity(new Intent(baseAct, AboutUI.class));
        } else if (view.getId() == R.id.layout06) {
            baseAct.checkAppDownLoad();
        } else if (view.getId() == R.id.ll_exit) {
            baseAct.logout_XWIM();
        } else  if (view.getId() == R.id.ll_switch) {
            // Sets DONOTAUTOLOGIN to 1 in the preferences file named by XWDataCenter.PackageName
            // before opening the login screen; apply writes in the background. A failure is only
            // printed, and FriendLogin opens either way.
            try {
                SharedPreferences settings = MainApplication.getInstance()
                        .getSharedPreferences(
                                XWDataCenter.PackageName,
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("DONOTAUTOLOGIN", "1");
                editor.apply();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Intent intentLogin = new Intent(baseAct,FriendLogin.class);
            startActivity(intentLogin);

        } else if (view.getId() == R.id.back) {
            // Back closes the settings screen.
            baseAct.finish();
        } else if (view.getId() == R.id.ll_shake) {
            clickShake();
        } else if (view.getId() == R.id.ll_wake) {
            clickWake();
        } else if (view.getId() == R.id.ll_online_status) {
            clickOnLine();
        } else if (view.getId() == R.id.ll_voiceplay) {
            clickvoicePlay();
        } else if (view.getId() == R.id.ll_keepscreen) {
            clickKeepScreen();
        } else if (view.getId() == R.id.ll_navirotation) {
            clickNaviRotation();
        } else if (view.getId() == R.id.ll_float) {
            clickFloat();
        }
    }
}
