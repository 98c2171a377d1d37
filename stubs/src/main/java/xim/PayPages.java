// Stand-in for the maker's payment pages (orderpay/getorder.php, payment/queryorder.php, the order list, the WeChat
// binding check), part of the in-memory server (XimServer). An order is kept per payer and payee and stays unpaid
// ("0"): only a test's own call to markPaid sets it paid ("2"); nothing else pays. The payee hears of a payment as a
// board push whose text is "wxpay_pref" + the order number (now, or at its next login). No mobile is bound to WeChat
// unless a test's own call to bindWeixin binds it.
package xim;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class PayPages {
    static class Order {
        String tradeNo, body, fee, source, target, state = "0", timeEnd = "";
    }

    private static final Map<XimServer, PayPages> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final XimServer s;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Set<String> weixinBound = new HashSet<>();
    private int next = 1;

    private PayPages(XimServer s) {
        this.s = s;
    }

    public static void install(XimServer s) {
        PayPages p = new PayPages(s);
        BY_SERVER.put(s, p);
        s.pages.put("getorder.php", (q, ex) -> p.getOrder(q));
        s.pages.put("queryorder.php", (q, ex) -> p.queryOrder(q));
        s.pages.put("queryorderlist.php", (q, ex) -> p.orderList(q));
        PageKit.chain(s, "index.php", (q, ex) -> p.checkMobile(q));
    }

    /** Marks the order paid (for a test's own call); false when there is no such order. */
    public static boolean markPaid(XimServer s, String tradeNo) {
        PayPages p = BY_SERVER.get(s);
        synchronized (s) {
            Order o = p == null ? null : p.orders.get(tradeNo);
            if (o == null) return false;
            o.state = "2";
            o.timeEnd = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            XimServer.Account payer = s.accounts.get(o.source), payee = s.accounts.get(o.target);
            List<String> push = new ArrayList<>(Arrays.asList("!", "BOARD", "0", payee.node.group, payer.node.login,
                    payer.node.sign, "0", "0", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                    "wxpay_pref" + o.tradeNo));
            XimServer.Session online = s.online.get(o.target);
            if (online != null) online.push(push);
            else payee.offline.add(push);
            return true;
        }
    }

    /** The number of the payer's newest order, or null (for a test's own call). */
    public static String lastOrder(XimServer s, String payer) {
        PayPages p = BY_SERVER.get(s);
        synchronized (s) {
            String no = null;
            for (Order o : p.orders.values()) if (o.source.equals(payer)) no = o.tradeNo;
            return no;
        }
    }

    /** Binds the mobile (account) to a WeChat user (for a test's own call). */
    public static void bindWeixin(XimServer s, String mobile) {
        synchronized (s) {
            BY_SERVER.get(s).weixinBound.add(mobile);
        }
    }

    /** order_body, total_fee, source, target, username, password: a new unpaid order; the reply is its number. */
    private String getOrder(Map<String, String> q) {
        synchronized (s) {
            XimServer.Account me = PageKit.auth(s, q.get("username"), q.get("password"));
            if (me == null) return "Error:用户验证失败";
            String target = q.getOrDefault("target", "");
            double fee = PageKit.num(q.get("total_fee"), -1);
            if (!s.accounts.containsKey(target)) return "Error:收款人不存在";
            if (!(fee > 0)) return "Error:金额错误";
            Order o = new Order();
            o.tradeNo = "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", next++);
            o.body = q.getOrDefault("order_body", "");
            o.fee = q.get("total_fee").trim();
            o.source = me.node.login;
            o.target = target;
            orders.put(o.tradeNo, o);
            return o.tradeNo;
        }
    }

    private String bean(Order o) {
        BizPages biz = BizPages.of(s);
        String name = biz == null ? null : biz.businessName(o.target);
        XimServer.Account t = s.accounts.get(o.target);
        return PageKit.obj("businessname", name != null ? name : t == null ? o.target : t.node.sign,
                "serviceintro", o.body, "source", o.source, "target", o.target, "trade_state", o.state,
                "total_fee", o.fee, "time_end", o.timeEnd);
    }

    /** out_trade_no, username, password: the order, to its payer or payee. */
    private String queryOrder(Map<String, String> q) {
        synchronized (s) {
            XimServer.Account me = PageKit.auth(s, q.get("username"), q.get("password"));
            if (me == null) return "Error:用户验证失败";
            Order o = orders.get(q.getOrDefault("out_trade_no", ""));
            if (o == null || !(o.source.equals(me.node.login) || o.target.equals(me.node.login))) {
                return "Error:No Data";
            }
            List<String> objs = new ArrayList<>();
            objs.add(bean(o));
            return PageKit.result(objs);
        }
    }

    /** type 0: the orders the caller paid; 1: those it received; oldest first (the app shows them reversed). */
    private String orderList(Map<String, String> q) {
        synchronized (s) {
            XimServer.Account me = PageKit.auth(s, q.get("username"), q.get("password"));
            if (me == null) return "Error:用户验证失败";
            boolean received = "1".equals(q.get("type"));
            List<String> objs = new ArrayList<>();
            for (Order o : orders.values()) {
                if (!"2".equals(o.state)) continue;
                if ((received ? o.target : o.source).equals(me.node.login)) objs.add(bean(o));
            }
            return PageKit.result(objs);
        }
    }

    /** index.php?s=/addon/WeiSite/WeiSite/checkMobileForApp/mobile/<mobile>: "true" when bound, else "false". */
    private String checkMobile(Map<String, String> q) {
        String path = q.getOrDefault("s", "");
        int i = path.indexOf("/checkMobileForApp/mobile/");
        if (i < 0) return null;
        String mobile = path.substring(i + "/checkMobileForApp/mobile/".length());
        synchronized (s) {
            return weixinBound.contains(mobile) ? "true" : "false";
        }
    }
}
