package talvevan.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talvevan.android.AppHost;
import talvevan.android.bean.FirstPageBean;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.LoadWebUrlEvent;
import talvevan.android.fragment.FirstPageFragment;
import talvevan.android.util.Http;
import talvevan.android.util.NetTaskUtil;

import ydx.android.R;

/** In-app web pages: WebUI opened from the home screen's drawer, pages loaded by event, the first-page feed. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.server.register("13800000001", "pw1", "老王");
        host.launchLoggedIn("13800000001", "pw1");
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    private static WebView webView(Activity web) {
        return (WebView) ((ViewGroup) web.findViewById(R.id.layout_web)).getChildAt(0);
    }

    @Test
    public void drawerPagesOpenInWebUIWithTheBarsTheExtrasAskFor() throws Exception {
        Activity home = host.top();
        home.findViewById(R.id.ll_help).performClick();
        Activity help = host.runUntil(WebUI.class, 2000);
        assertEquals("http://www.help-site.example/doc/help.html", shadowOf(webView(help)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, help.findViewById(R.id.myqr_title).getVisibility());
        assertEquals(View.VISIBLE, help.findViewById(R.id.ll_bottom).getVisibility());
        help.finish();
        host.run(200);

        home.findViewById(R.id.ll_parter).performClick();
        Activity partner = host.runUntil(WebUI.class, 2000);
        assertTrue(shadowOf(webView(partner)).getLastLoadedUrl()
                .startsWith("http://shop.example//wap/index.php?ctl=partner&user=13800000001&password=pw1&device=android&nick="));
        assertEquals(View.GONE, partner.findViewById(R.id.myqr_title).getVisibility());
        assertEquals(View.GONE, partner.findViewById(R.id.ll_bottom).getVisibility());

        BusProvider.getInstance().post(new LoadWebUrlEvent("http://www.help-site.example/doc/help.html"));
        host.run(100);
        assertEquals("http://www.help-site.example/doc/help.html", shadowOf(webView(partner)).getLastLoadedUrl());
    }

    @Test
    public void theFirstPageFeedParsesIntoAdsAndPages() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("username", "13800000001");
        form.put("password", "pw1");
        form.put("businessname", "老王汽修");
        form.put("servicekeywords", "汽车维修");
        form.put("serviceintro", "补胎换油");
        form.put("service_lat", "39.92");
        form.put("service_lon", "116.41");
        NetTaskUtil.post(Http.getBizApplyUrl(), form, new HashMap<String, File>());

        FirstPageBean feed = FirstPageFragment.stringToBean(new FirstPageFragment().getRequest());

        assertEquals(1, feed.getAdInfos().size());
        assertEquals("老王汽修", feed.getAdInfos().get(0).getTitle());
        assertEquals("汽车维修", feed.getPageInfos().get(0).getTitle());
        assertEquals("补胎换油", feed.getPageInfos().get(0).getWebUrl().get(0).getDesc());
    }
}
