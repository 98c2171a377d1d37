package talvevan.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapTaps;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import talvevan.android.AppHost;
import talvevan.android.FriendsTest;
import talvevan.android.bean.BizCommentBean;
import talvevan.android.lbs.MLocation;
import talvevan.android.util.ACache;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.view.BizADDialog;

import ydx.android.R;

/** Merchants: registration (BizSubmitUI), nearby shops and the shop ad on the home map, the detail page and its
 *  comments. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class MerchantTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.server.register("13800000001", "pw1", "老王");
        host.server.register("13800000002", "pw2", "老李");
        host.server.befriend("13800000001", "13800000002");
        MLocation here = new MLocation();
        here.Latitude = 39.915;
        here.Longitude = 116.404;
        here.Address = "北京";
        PersistenceDataUtil.setLocation(here);
        host.launchLoggedIn("13800000001", "pw1");
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    /** Picks a picture from the gallery in the photo dialog of the given row. */
    private void choosePhoto(Activity screen, int row, String name) throws Exception {
        screen.findViewById(row).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        File f = new File(host.app.getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(f)));
    }

    private void type(Activity screen, int row, String text) throws Exception {
        screen.findViewById(row).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_nick_name)).setText(text);
        d.findViewById(R.id.dialog_confirm).performClick();
    }

    /** Fills in BizSubmitUI as a merchant does and submits it. */
    private void register() throws Exception {
        Activity submit = host.start(new Intent(host.app, BizSubmitUI.class));
        host.run(300);
        submit.findViewById(R.id.ll_nomsg).performClick();
        type(submit, R.id.layout01, "老王汽修");
        type(submit, R.id.layout02, "010-66668888");
        type(submit, R.id.layout06, "补胎换油");
        type(submit, R.id.layoutweb, "www.laowang.example");
        submit.findViewById(R.id.layout04).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        wheel.findViewById(R.id.dialog_confirm).performClick();
        submit.findViewById(R.id.layout03).performClick();
        Activity pick = host.runUntil(PickLocationUI.class, 2000);
        ((MapView) pick.findViewById(R.id.bmapView)).getMap()
                .setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.92, 116.41)));
        host.run(500);
        pick.findViewById(R.id.tx_right).performClick();
        host.run(300);
        choosePhoto(submit, R.id.layoutTop, "shop.jpg");
        choosePhoto(submit, R.id.layoutcert, "licence.jpg");
        submit.findViewById(R.id.layout05).performClick();
        host.runUntilTrue(() -> ACache.get(host.app).getAsString("biz_personal13800000001") != null, 10000);
        submit.finish();
        host.run(100);
    }

    private BizDetailUI openDetail(String merchant) throws Exception {
        Bundle data = new Bundle();
        data.putSerializable("data", merchant);
        BizDetailUI detail = (BizDetailUI) host.start(new Intent(host.app, BizDetailUI.class).putExtra("data", data));
        host.runUntilTrue(() -> detail.getBizBean() != null, 10000);
        host.run(500);
        return detail;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Rates and comments; waits until the merchant has n comments and the list shows them. */
    private void comment(BizDetailUI detail, int star, String words, int n) throws Exception {
        detail.findViewById(star).performClick();
        ((EditText) detail.findViewById(R.id.et_comment)).setText(words);
        detail.findViewById(R.id.tv_star_submit).performClick();
        host.runUntilTrue(() -> String.valueOf(n).equals(detail.getBizBean().getServiceCommentNumber())
                && BizDetailUI.COMMENT_RESULT_LIST.size() == n, 10000);
        host.run(300);
    }

    /** One login a run (the app keeps its data center in statics): registration, the map, the detail, comments. */
    @Test
    public void aRegisteredMerchantIsShownNearbyAndItsDetailTakesComments() throws Exception {
        register();
        Activity again = host.start(new Intent(host.app, BizSubmitUI.class));   // the form shows what was registered
        for (int i = 0; i < 100 && !"老王汽修".equals(text(again, R.id.tv_01)); i++) host.settle(100);
        assertEquals("010-66668888", text(again, R.id.tv_02));
        again.finish();
        host.run(100);
        HomeMapUI home = (HomeMapUI) host.top();
        List<Overlay> markers = (List<Overlay>) field(home, "overlayBizList");
        host.runUntilTrue(() -> !markers.isEmpty(), 10000);

        assertFalse(markers.isEmpty());
        for (Overlay o : markers) {
            assertEquals("老王汽修", ((Marker) o).getTitle());
            assertEquals(39.92, ((Marker) o).getPosition().latitude, 1e-6);
        }

        // the nearest shop's ad pops up once its photo is loaded, greets aloud and opens the shop's page
        host.runUntilTrue(() -> ShadowDialog.getLatestDialog() instanceof BizADDialog, 10000);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals("老王汽修", ((TextView) ad.findViewById(R.id.tx_title)).getText().toString());
        assertEquals("补胎换油", ((TextView) ad.findViewById(R.id.tx_desc)).getText().toString());
        assertEquals("老王汽修,祝您平安!欢迎您的光临!补胎换油",
                AppHost.said());
        ad.findViewById(R.id.input_wrapper).performClick();
        Activity page = host.runUntil(WebUI.class, 2000);
        assertTrue(page.getIntent().getStringExtra("WEB_KEY_URL").endsWith("ctl=store&data_id=1"));
        assertFalse(ad.isShowing());
        page.finish();
        host.run(100);
        // so does a tap on the shop's marker
        assertTrue(MapTaps.tap(MapTaps.marker(home.findViewById(R.id.bmapView), "老王汽修")));
        Activity shop = host.runUntil(WebUI.class, 2000);
        assertTrue(shop != page && shop.getIntent().getStringExtra("WEB_KEY_URL").endsWith("ctl=store&data_id=1"));
        shop.finish();
        host.run(100);

        BizDetailUI detail = openDetail("13800000001");
        assertEquals("老王汽修", text(detail, R.id.tx_name));
        assertEquals("010-66668888", text(detail, R.id.tv_serv_phone));
        assertEquals("补胎换油", text(detail, R.id.tv_desc));
        assertEquals("停车场", text(detail, R.id.tvKeyword));
        assertEquals("www.laowang.example", text(detail, R.id.tv_serv_url));

        comment(detail, R.id.star4, "服务周到", 1);
        assertEquals("1", detail.getBizBean().getServiceCommentNumber());
        assertEquals("4", detail.getBizBean().getServiceCommentTotalscore());
        assertEquals(4, detail.getBizBean().getAverScore());   // the stars at the top show the new average
        LinearLayout shown = (LinearLayout) detail.findViewById(R.id.layout10);
        assertEquals("服务周到", ((TextView) shown.getChildAt(0).findViewById(R.id.tx_content)).getText().toString());

        // no text: the score alone is sent and listed with an empty comment
        comment(detail, R.id.star2, "", 2);
        assertEquals("2", detail.getBizBean().getServiceCommentNumber());
        assertEquals("6", detail.getBizBean().getServiceCommentTotalscore());
        assertEquals(2, shown.getChildCount());
        assertEquals("", ((TextView) shown.getChildAt(0).findViewById(R.id.tx_content)).getText().toString());

        // the shop's photo, its phone, its web site, the way there, and the shop shared with a friend
        detail.findViewById(R.id.iv_protrait).performClick();
        for (int i = 0; i < 100 && !(host.top() instanceof PhotoViewUI); i++) host.settle(100);   // loaded in real time
        Activity photo = host.top();
        assertTrue(photo.getIntent().getStringExtra("data").endsWith("bizpic_2.jpg"));
        photo.finish();
        detail.findViewById(R.id.layout07).performClick();
        host.run(100);
        assertEquals("tel:010-66668888", host.actions.get(host.actions.size() - 1).getDataString());
        detail.findViewById(R.id.layoutweb).performClick();
        Activity site = host.runUntil(WebUI.class, 1000);
        assertEquals("http://www.laowang.example", site.getIntent().getStringExtra("WEB_KEY_URL"));
        site.finish();
        detail.findViewById(R.id.layout08).performClick();
        Activity way = host.runUntil(NaviMapUI.class, 1000);
        assertEquals(39.92, way.getIntent().getDoubleExtra("LAT", 0), 1e-6);
        way.finish();
        host.run(100);
        List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        AppHost.otherUser(host.server, "13800000002", "pw2", heard);
        detail.findViewById(R.id.type_select).performClick();
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.input_wrapper)).getChildAt(0).performClick();
        Activity friends = host.runUntil(FriendListChoiceUI.class, 1000);
        host.run(500);
        FriendsTest.click((RecyclerView) friends.findViewById(R.id.lv_friends), 0);
        host.runUntilTrue(() -> heard.toString().contains("13800000001:商家信息:"), 10000);
        assertTrue(heard.toString(), heard.toString().contains("13800000001:商家信息:"));

        comment(detail, R.id.star5, "下次再来", 3);
        detail.findViewById(R.id.ll_more_comment).performClick();
        Activity all = host.runUntil(BizCommentListUI.class, 1000);
        ListView list = (ListView) all.findViewById(R.id.lv_comment);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("下次再来", ((BizCommentBean) list.getAdapter().getItem(0)).getServicecomment());
        all.finish();
        detail.finish();

        // the upload screen sends its comment with the shop's two photos
        Activity upload = host.start(new Intent(host.app, BizCommentUploadUI.class));
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");   // no network: the upload fails, says so and stops waiting
        upload.findViewById(R.id.bn_upload).performClick();
        Dialog failing = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 100 && failing.isShowing(); i++) host.settle(100);
        System.setProperty("http.proxyPort", port);
        assertFalse(failing.isShowing());
        assertEquals("连接失败，请稍后再试!", ShadowToast.getTextOfLatestToast());
        upload.findViewById(R.id.bn_upload).performClick();
        Dialog sending = ShadowDialog.getLatestDialog();   // "提交中..." until the server answers
        for (int i = 0; i < 100 && sending.isShowing(); i++) host.settle(100);
        upload.finish();
        BizDetailUI after = openDetail("13800000001");
        assertEquals("4", after.getBizBean().getServiceCommentNumber());
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
