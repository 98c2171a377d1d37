// Stand-in for the maker's mileage pages (a2buser/usericons/distance*.php, ShareGift*.php), part of the in-memory
// server (XimServer): the GPS distance reports add up per account, the top-10 ranks the totals, a share earns a
// point. Replies: "ok" / "Error:...", lists as {"result":[...]} with values percent-encoded GBK.
package xim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MileagePages {
    private static final Map<XimServer, MileagePages> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final XimServer s;
    private final Map<String, Double> metres = new HashMap<>();
    private final Map<String, Integer> score = new HashMap<>();

    private MileagePages(XimServer s) {
        this.s = s;
    }

    public static void install(XimServer s) {
        MileagePages p = new MileagePages(s);
        BY_SERVER.put(s, p);
        s.pages.put("distancepost.php", (q, ex) -> p.post(q));
        s.pages.put("distancetop10.php", (q, ex) -> p.top10());
        s.pages.put("distancemy.php", (q, ex) -> p.my(q));
        s.pages.put("ShareGift.php", (q, ex) -> p.share(q));
        s.pages.put("ShareGiftResult.php", (q, ex) -> p.shareResult(q));
    }

    static MileagePages of(XimServer s) {
        return BY_SERVER.get(s);
    }

    /** The account's total metres and share points. */
    double metres(String login) {
        return metres.getOrDefault(login, 0.0);
    }

    int score(String login) {
        return score.getOrDefault(login, 0);
    }

    /** username, pwd, distance (metres), time (seconds) of one GPS stretch. */
    private String post(Map<String, String> q) {
        synchronized (s) {
            XimServer.Account me = PageKit.auth(s, q.get("username"), q.get("pwd"));
            if (me == null) return "Error:用户验证失败";
            double d = PageKit.num(q.get("distance"), -1);
            long t = (long) PageKit.num(q.get("time"), -1);
            if (!(d > 0) || t <= 0) return "Error:参数错误";
            metres.merge(me.node.login, d, Double::sum);
            return "ok";
        }
    }

    private String bean(String login) {
        XimServer.Account a = s.accounts.get(login);
        return PageKit.obj("distance", String.valueOf(Math.round(metres.getOrDefault(login, 0.0))),
                "iconname", a == null ? "" : a.icon, "nickname", a == null ? login : a.node.sign, "usernumber", login);
    }

    private String top10() {
        synchronized (s) {
            List<String> logins = new ArrayList<>(metres.keySet());
            logins.sort((a, b) -> Double.compare(metres.get(b), metres.get(a)));
            List<String> objs = new ArrayList<>();
            for (String l : logins.subList(0, Math.min(10, logins.size()))) objs.add(bean(l));
            return PageKit.result(objs);
        }
    }

    private String my(Map<String, String> q) {
        synchronized (s) {
            XimServer.Account me = PageKit.auth(s, q.get("username"), q.get("password"));
            if (me == null) return "Error:用户验证失败";
            List<String> objs = new ArrayList<>();
            objs.add(bean(me.node.login));
            return PageKit.result(objs);
        }
    }

    private String share(Map<String, String> q) {
        synchronized (s) {
            XimServer.Account me = PageKit.auth(s, q.get("usernumber"), q.get("pwd"));
            if (me == null) return "Error:用户验证失败";
            int n = score.merge(me.node.login, 1, Integer::sum);
            return "ok," + n;
        }
    }

    private String shareResult(Map<String, String> q) {
        synchronized (s) {
            XimServer.Account me = PageKit.auth(s, q.get("usernumber"), q.get("pwd"));
            if (me == null) return "Error:用户验证失败";
            List<String> objs = new ArrayList<>();
            objs.add(PageKit.obj("score", String.valueOf(score.getOrDefault(me.node.login, 0))));
            return PageKit.result(objs);
        }
    }
}
