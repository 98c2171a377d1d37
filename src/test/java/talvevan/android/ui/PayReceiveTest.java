package talvevan.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import talvevan.android.AppHost;
import talvevan.android.bean.PayBean;
import talvevan.android.fragment.PayOrderPageFgm;
import talvevan.android.util.GsonUtil;
import xim.PayPages;
import ydx.android.R;

/** Pay and receive: my QR code, the receive code, an order paid (only by the test's own call), the bills on both sides. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayReceiveTest {
    private static final String ME = "13800000001", OTHER = "13800000002";
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.server.register(ME, "pw", "老王");
        host.server.register(OTHER, "pw2", "老李");
        host.login(ME, "pw");
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    private Activity click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        host.settle(1500);
        return host.top();
    }

    /** The bills' tab (0 paid, 1 received): its list of orders. */
    private RecyclerView bills(int tab) throws Exception {
        PayOrderListUI ui = (PayOrderListUI) host.start(new Intent(host.app, PayOrderListUI.class));
        host.settle(4000);
        for (Fragment f : ui.getSupportFragmentManager().getFragments()) {
            if (f instanceof PayOrderPageFgm && f.getArguments().getInt("position") == tab) {
                return (RecyclerView) f.getView().findViewById(R.id.lv_friends);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    /** The list's first row, bound by its adapter. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private View firstRow(RecyclerView list) {
        RecyclerView.Adapter a = list.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(0));
        a.bindViewHolder(h, 0);
        return h.itemView;
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** What the screen's QR code (iv_qr) holds, read as a payer's phone reads it. */
    private static PayBean qrCode(Activity screen) throws Exception {
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        return GsonUtil.GsonToBean(GsonUtil.getFromBase64(code), PayBean.class);
    }

    @Test
    public void myQrCodeFromTheProfileNamesTheAccount() throws Exception {
        Activity mine = click(host.start(new Intent(host.app, PersonalUI.class)), R.id.qrcode_rl);
        assertTrue(mine instanceof MyQrcode);
        assertEquals(ME, text(mine.getWindow().getDecorView(), R.id.tx_account));
        assertEquals(ME, qrCode(mine).getTarget());
    }

    @Test
    public void theReceiveCodeHoldsTheAmountAndAPaymentIsAnnouncedAndBilledAsReceived() throws Exception {
        PayPages.bindWeixin(host.server, ME);
        Activity home = host.start(new Intent(host.app, PayAndReceivableUI.class));
        ReceivableUI rec = (ReceivableUI) click(home, R.id.rl_rec);
        PaySetUI set = (PaySetUI) click(rec, R.id.tx_set);
        ((EditText) set.findViewById(R.id.et_fee)).setText(".");
        assertTrue(click(set, R.id.tx_submit) == set);   // not an amount: asked again
        ((EditText) set.findViewById(R.id.et_fee)).setText("12.5");
        assertTrue(click(set, R.id.tx_submit) == rec);

        PayBean bean = qrCode(rec);
        assertEquals(ME, bean.getTarget());
        assertEquals(12.5f, bean.getFee(), 0f);

        // the payer's phone orders it; only the test's own call says it is paid
        Map<String, String> q = new HashMap<>();
        q.put("order_body", "e道支付"); q.put("total_fee", "12.5"); q.put("source", OTHER); q.put("target", ME);
        q.put("username", OTHER); q.put("password", "pw2");
        String no = host.server.pages.get("getorder.php").run(q, null).trim();
        assertTrue(PayPages.markPaid(host.server, no));
        host.settle(2000);
        assertEquals("138*****002向您支付了 12.5元!", ShadowToast.getTextOfLatestToast());

        RecyclerView received = bills(1);
        assertEquals(1, ((BaseQuickAdapter<?>) received.getAdapter()).getData().size());
        assertEquals("已收取", text(firstRow(received), R.id.tv_status));
        assertEquals("12.5", text(firstRow(received), R.id.tv_fee));
    }

    @Test
    public void anOrderShowsInThePayersBillsOnlyOnceItIsPaid() throws Exception {
        PayBean bean = new PayBean();
        bean.setTarget(OTHER);
        bean.setFee(8f);
        Intent pay = new Intent(host.app, PayUI.class);
        pay.putExtra("data", bean);
        host.start(pay);
        host.settle(2000);
        String no = PayPages.lastOrder(host.server, ME);
        assertNotNull(no);
        assertFalse(host.top() instanceof PayResultUI);   // WeChat never pays here

        assertEquals(0, ((BaseQuickAdapter<?>) bills(0).getAdapter()).getData().size());

        assertTrue(PayPages.markPaid(host.server, no));
        host.settle(6000);   // the bills page is cached for 5 s
        RecyclerView paid = bills(0);
        assertEquals(1, ((BaseQuickAdapter<?>) paid.getAdapter()).getData().size());
        assertEquals("8.0", text(firstRow(paid), R.id.tv_fee));
    }
}
