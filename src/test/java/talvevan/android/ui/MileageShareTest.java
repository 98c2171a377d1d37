package talvevan.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import talvevan.android.AppHost;
import talvevan.android.XWDataCenter;
import talvevan.android.util.ACache;
import talvevan.android.service.XWServices;
import ydx.android.R;
import ydx.android.wxapi.WXEntryActivity;

/** Mileage: GPS fixes reported to the server, the ranking screen, and the share reward on WeChat's reply. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the share's thumbnail is decoded as on a phone
public class MileageShareTest {
    private static final String ME = "13800000001";
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.server.register(ME, "pw", "老王");
        host.login(ME, "pw");
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    /** A server page's reply for the given query, decoded as the app decodes it. */
    private String page(String name, String... kv) throws Exception {
        Map<String, String> q = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) q.put(kv[i], kv[i + 1]);
        return URLDecoder.decode(host.server.pages.get(name).run(q, null), "GBK");
    }

    private String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(json);
        assertTrue(json, m.find());
        return m.group(1);
    }

    /** One GPS fix, the location started as XWServices' timer starts it (handler message 34). */
    private void fix(double lat, double lng) throws Exception {
        LocationManager lm = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        XWDataCenter.XWMsghandle.sendEmptyMessage(34);
        host.run(100);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        double before = XWDataCenter.dLatitude;
        Thread.sleep(1100);   // fixes come seconds apart: the app reports no trip of zero seconds
        shadowOf(lm).simulateLocation(loc);
        for (int i = 0; i < 200 && XWDataCenter.dLatitude == before; i++) host.settle(100);   // the fix is converted
        host.settle(1500);
    }

    private DistanceShareUI openRanking() throws Exception {
        DistanceShareUI ui = (DistanceShareUI) host.start(new Intent(host.app, DistanceShareUI.class));
        host.settle(1500);
        return ui;
    }

    @Test
    public void gpsFixesRaiseMyMileageByTheDistanceDrivenAndTheRankingShowsIt() throws Exception {
        host.server.register("13800000002", "pw2", "老李");
        page("distancepost.php", "username", "13800000002", "pwd", "pw2", "distance", "500", "time", "60");

        fix(39.9000, 116.4000);
        fix(39.9030, 116.4000);
        fix(39.9060, 116.4000);
        double driven = DistanceUtil.getDistance(new LatLng(39.9000, 116.4), new LatLng(39.9060, 116.4));

        double metres = 0;
        for (int i = 0; i < 50 && Math.abs(driven - metres) > 2.0; i++) {   // the last report is still on its way
            host.settle(100);
            metres = Double.parseDouble(field(page("distancemy.php", "username", ME, "password", "pw"), "distance"));
        }
        assertEquals(driven, metres, 2.0);

        DistanceShareUI ui = openRanking();
        assertEquals("0.7km", ((TextView) ui.findViewById(R.id.tx_mydistance)).getText().toString());
        ListView lv = (ListView) ui.findViewById(R.id.lv);
        assertEquals(2, lv.getAdapter().getCount());
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("1", ((TextView) first.findViewById(R.id.tx_index)).getText().toString());
        assertEquals("老王", ((TextView) first.findViewById(R.id.name_item)).getText().toString());
        assertEquals("0.7km", ((TextView) first.findViewById(R.id.tx_count)).getText().toString());
        View second = lv.getAdapter().getView(1, null, lv);
        assertEquals("老李", ((TextView) second.findViewById(R.id.name_item)).getText().toString());

        ui.finish();
        for (String key : new String[]{"distance_ten_top", "my_distance_data", "my_share_score"}) ACache.get(host.app).remove(key);
        DistanceShareUI again = (DistanceShareUI) host.start(new Intent(host.app, DistanceShareUI.class));
        host.home();   // left while the ranking loads: it is there on return
        host.settle(1500);
        assertEquals(2, ((ListView) again.findViewById(R.id.lv)).getAdapter().getCount());
    }

    private void wechatReplies(int errCode) throws Exception {
        host.start(new Intent(host.app, WXEntryActivity.class)
                .putExtra(WXAPIFactory.REPLY_TYPE, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
                .putExtra(WXAPIFactory.REPLY_ERR_CODE, errCode));
        host.settle(1500);
    }

    @Test
    public void aSuccessfulShareReplyAddsOnePointAndAFailedOneNone() throws Exception {
        DistanceShareUI ui = openRanking();
        TextView score = (TextView) ui.findViewById(R.id.tx_sharescore);
        assertEquals("0分", score.getText().toString());

        ui.findViewById(R.id.ll_wcircle).performClick();
        wechatReplies(1);   // the share failed in WeChat
        assertEquals("0", field(page("ShareGiftResult.php", "usernumber", ME, "pwd", "pw"), "score"));
        assertEquals("0分", score.getText().toString());

        ui.findViewById(R.id.ll_wcircle).performClick();
        wechatReplies(0);
        assertEquals("1", field(page("ShareGiftResult.php", "usernumber", ME, "pwd", "pw"), "score"));
        assertEquals("1分", score.getText().toString());

        Activity card = host.start(new Intent(host.app, DistanceShareDgUI.class));   // the share card, tapped anywhere
        host.settle(1500);
        card.findViewById(R.id.rl_content).performClick();
        wechatReplies(0);
        assertEquals("2", field(page("ShareGiftResult.php", "usernumber", ME, "pwd", "pw"), "score"));
    }
}
