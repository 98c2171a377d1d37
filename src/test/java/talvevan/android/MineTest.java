package talvevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import talvevan.android.act.MainApplication;
import talvevan.android.service.ShakeService;
import talvevan.android.service.XWServices;
import talvevan.android.sqlite.DBManager;
import talvevan.android.ui.AboutUI;
import talvevan.android.ui.PersonalUI;
import talvevan.android.ui.SettingUI;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.UriConfig;
import talvevan.android.view.PromptDialog;
import xim.FriendPages;

import ydx.android.R;

/** My page: profile and settings of the app logged in as 13800000001 against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    static final String ME = "13800000001";
    AppHost host;

    @Before
    public void setUp() throws Exception {
        DBManager.closeDB();   // and the databases of this test's application
        OkGo.getInstance().getOkHttpClient().connectionPool().evictAll();   // no connection to an earlier server
        host = new AppHost();
        ShadowAlarmManager.setAutoSchedule(false);   // the service's checks run where a test starts them
        UriConfig.url = "127.0.0.1";
        host.server.register(ME, "pw", "老王");
        PersistenceDataUtil.saveLoginUser(ME.getBytes(), "pw".getBytes(), 0);
        host.app.startService(new Intent(host.app, XWServices.class).setAction("login"));
        assertTrue(host.await(() -> XWDataCenter.xwDC != null && XWDataCenter.xwDC.isFriendLoadFinish));
    }

    @After
    public void tearDown() {
        host.server.stop();
        XWDataCenter.xwDC = null;   // nothing of this application left to the next test
        MainApplication.xwDC = null;
        DBManager.closeDB();
    }

    @Test
    public void aNewNicknameReachesTheServerAndShowsOnTheProfile() throws Exception {
        Activity personal = host.start(new Intent(host.app, PersonalUI.class));
        personal.findViewById(R.id.nickname).performClick();
        ViewGroup inputs = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.input_wrapper);
        ((EditText) inputs.getChildAt(0)).setText("王师傅");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();

        assertTrue(host.await(() -> "王师傅".equals(host.server.accounts.get(ME).node.sign)));
        host.run(7000);
        assertEquals("王师傅", ((TextView) personal.findViewById(R.id.nickname)).getText().toString());
    }

    @Test
    public void aPickedPortraitIsUploadedAndShown() throws Exception {
        File pic = new File(host.app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity personal = host.start(new Intent(host.app, PersonalUI.class));
        personal.findViewById(R.id.layout_head).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(personal).peekNextStartedActivityForResult();
        assertEquals(4103, picker.requestCode);
        host.run(100);
        ImageItem item = new ImageItem();
        item.path = pic.getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        host.top().setResult(1004, new Intent().putExtra("extra_result_items", items));   // the picker's choice
        host.top().finish();
        host.run(100);

        assertTrue(host.await(() -> host.server.accounts.get(ME).icon.length() > 0));
        String icon = host.server.accounts.get(ME).icon;
        assertTrue(host.await(() -> XWDataCenter.headBeanMap.get(ME) != null
                && icon.equals(XWDataCenter.headBeanMap.get(ME).getPicPath())));
        // the profile's next refresh loads the uploaded picture from the server into the portrait
        ImageView portrait = (ImageView) personal.findViewById(R.id.detail_img);
        assertTrue(host.await(() -> portrait.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable));
    }

    @Test
    public void eachSettingIsKeptAndChangesWhatItControls() throws Exception {
        Activity setting = host.start(new Intent(host.app, SettingUI.class));
        host.run(200);

        boolean shake = PersistenceDataUtil.isShake(host.app);
        setting.findViewById(R.id.ll_shake).performClick();
        assertEquals(!shake, PersistenceDataUtil.isShake(host.app));
        Intent started = shadowOf(host.app).peekNextStartedService();
        assertEquals(ShakeService.class.getName(), started.getComponent().getClassName());
        assertEquals(shake ? "ACTION_SHAKE_STOP" : "ACTION_SHAKE", started.getAction());
        host.run(100);

        boolean keep = PersistenceDataUtil.isKeepScreenOpen();
        setting.findViewById(R.id.ll_keepscreen).performClick();
        assertEquals(!keep, PersistenceDataUtil.isKeepScreenOpen());
        started = shadowOf(host.app).peekNextStartedService();
        assertEquals(XWServices.class.getName(), started.getComponent().getClassName());
        assertEquals(keep ? "screen_off" : "screen_on", started.getAction());
        host.run(100);

        setting.findViewById(R.id.ll_online_status).performClick();   // invisible: the server shows it offline
        assertEquals("显示为脱机", PersistenceDataUtil.getStatus(host.app));
        assertTrue(host.await(() -> "显示为脱机".equals(host.server.accounts.get(ME).node.status)));

        boolean wake = PersistenceDataUtil.isWake(host.app), floating = PersistenceDataUtil.isFloatLogo(host.app);
        boolean voice = PersistenceDataUtil.isVoiceOpen();
        int rotation = PersistenceDataUtil.getNaviRotation();
        setting.findViewById(R.id.ll_wake).performClick();
        setting.findViewById(R.id.ll_float).performClick();
        setting.findViewById(R.id.ll_voiceplay).performClick();
        setting.findViewById(R.id.ll_navirotation).performClick();
        assertEquals(!wake, PersistenceDataUtil.isWake(host.app));
        assertEquals(!floating, PersistenceDataUtil.isFloatLogo(host.app));
        assertEquals(!voice, PersistenceDataUtil.isVoiceOpen());
        assertNotEquals(rotation, PersistenceDataUtil.getNaviRotation());
    }

    @Test
    public void aboutShowsTheVersionAsItsDate() throws Exception {
        Activity setting = host.start(new Intent(host.app, SettingUI.class));
        setting.findViewById(R.id.layout05).performClick();
        Activity about = host.runUntil(AboutUI.class, 2000);
        assertEquals("2017-01-01", ((TextView) about.findViewById(R.id.tx_code)).getText().toString());
    }

    @Test
    public void checkForUpdatesAnswersAndOffersANewerVersion() throws Exception {
        Activity setting = host.start(new Intent(host.app, SettingUI.class));
        host.run(200);
        int toasts = ShadowToast.shownToastCount();
        setting.findViewById(R.id.layout06).performClick();   // the server has this version: the code's empty tip
        assertTrue(host.await(() -> ShadowToast.shownToastCount() > toasts));
        assertEquals("", ShadowToast.getTextOfLatestToast());

        FriendPages.publish(host.server, 20170301, "1.1", "2017-03-01", "/download/edbl.apk");
        setting.findViewById(R.id.layout06).performClick();
        assertTrue(host.await(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog));
        PromptDialog offer = (PromptDialog) ShadowDialog.getLatestDialog();
        assertEquals("有新版本[1.1][2017-03-01],是否更新?", offer.getContentView().getText().toString());
        offer.findViewById(R.id.dialog_cancel).performClick();
        assertEquals("在[我的设置]可进行版本更新!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchAccountOpensTheLoginScreenWhereAnotherAccountTakesTheSession() throws Exception {
        host.server.register("13800000002", "pw2", "小李");
        Activity setting = host.start(new Intent(host.app, SettingUI.class));
        setting.findViewById(R.id.ll_switch).performClick();
        Activity login = host.runUntil(FriendLogin.class, 2000);
        assertTrue(login instanceof FriendLogin);
        ((EditText) login.findViewById(R.id.et_login_user)).setText("13800000002");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("pw2");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(host.await(() -> "断开".equals(host.server.accounts.get(ME).node.status)
                && XWDataCenter.getWEBAccessPassword().equals(host.server.accounts.get("13800000002").token)));
        assertEquals(1, XWDataCenter.xwDC.XIMGetConnectStatusToXIM());
    }
}
