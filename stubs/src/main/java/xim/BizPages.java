// Stand-in for the maker's merchant pages (a2buser/businessmanage/*.php, the shop's get_stores list and the
// merchant pictures), part of the in-memory server (XimServer): an account registers its business with pictures
// (BizSubmitUI), the app looks merchants up by account or nearby by keyword, and users rate and comment on them.
// Replies: {"result":[...]} with values percent-encoded GBK; get_stores is a plain JSON array (ASCII, \\u escapes).
package xim;

import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BizPages {
    static class Comment {
        String score, user, time, text;
    }

    static class Biz {
        int id;
        String username, name, phone, addr, keywords, intro, url = "", licencePic = "", idPic = "";
        double lat, lon;
        final List<Comment> comments = new ArrayList<>();

        int total() {
            int t = 0;
            for (Comment c : comments) t += Integer.parseInt(c.score);
            return t;
        }
    }

    private static final Map<XimServer, BizPages> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final XimServer s;
    final Map<String, Biz> merchants = new LinkedHashMap<>();
    private int nextId = 1, nextPic = 1;

    private BizPages(XimServer s) {
        this.s = s;
    }

    public static void install(XimServer s) {
        BizPages p = new BizPages(s);
        BY_SERVER.put(s, p);
        s.pages.put("ApplyBusiness.php", p::apply);
        s.pages.put("QueryBusiness.php", (q, ex) -> p.own(q));
        s.pages.put("QueryNearbyBusiness.php", (q, ex) -> p.query(q));
        s.pages.put("BusinessComment.php", (q, ex) -> p.comment(q, null));
        s.pages.put("BusinessComment2.php", (q, ex) -> p.comment(q, ex));
        s.pages.put("QueryBusinessComment.php", (q, ex) -> p.comments(q));
        PageKit.chain(s, "index.php", (q, ex) -> "stores".equals(q.get("ctl")) && "get_stores".equals(q.get("act"))
                ? p.stores(q) : null);
    }

    static BizPages of(XimServer s) {
        return BY_SERVER.get(s);
    }

    String businessName(String login) {
        Biz b = merchants.get(login);
        return b == null ? null : b.name;
    }

    /** The merchants, nearest to lat/lon first. */
    List<Biz> nearest(double lat, double lon) {
        List<Biz> l = new ArrayList<>(merchants.values());
        l.sort((a, b) -> Double.compare(XimServer.distance(lat, lon, a.lat, a.lon), XimServer.distance(lat, lon, b.lat, b.lon)));
        return l;
    }

    private String savePic(PageKit.Part part, String kind) {
        if (part == null || part.filename == null || part.data.length == 0) return null;
        String name = PageKit.fileName("biz" + kind, nextPic++, part.filename);
        PageKit.serveFile(s, name, part.data);
        return name;
    }

    /** Registration (multipart, GBK text parts): username, password, businessname, servicephone, serviceaddr,
     *  servicekeywords, serviceintro, service_URL, service_lat, service_lon, contact*; files zhizhaopic (licence)
     *  and contactidpic (photo). A second application updates the business. */
    private String apply(Map<String, String> query, HttpExchange ex) throws Exception {
        Map<String, PageKit.Part> parts = PageKit.multipart(ex);
        Map<String, String> q = PageKit.fields(query, parts);
        synchronized (s) {
            XimServer.Account me = PageKit.auth(s, q.get("username"), q.get("password"));
            if (me == null) return "Error:用户验证失败";
            String name = q.getOrDefault("businessname", "").trim();
            if (name.isEmpty()) return "Error:商家名称为空";
            Biz b = merchants.get(me.node.login);
            if (b == null) {
                b = new Biz();
                b.id = nextId++;
                b.username = me.node.login;
                merchants.put(b.username, b);
            }
            b.name = name;
            b.phone = q.getOrDefault("servicephone", "");
            b.addr = q.getOrDefault("serviceaddr", "");
            b.keywords = q.getOrDefault("servicekeywords", "");
            b.intro = q.getOrDefault("serviceintro", "");
            b.url = q.getOrDefault("service_URL", "");
            b.lat = PageKit.num(q.get("service_lat"), 0);
            b.lon = PageKit.num(q.get("service_lon"), 0);
            String lic = savePic(parts.get("zhizhaopic"), "lic"), id = savePic(parts.get("contactidpic"), "pic");
            if (lic != null) b.licencePic = lic;
            if (id != null) b.idPic = id;
            return "ok";
        }
    }

    /** username, password: the caller's own business (BizInfoBean), or "Error:No Data". */
    private String own(Map<String, String> q) {
        synchronized (s) {
            XimServer.Account me = PageKit.auth(s, q.get("username"), q.get("password"));
            if (me == null) return "Error:用户验证失败";
            Biz b = merchants.get(me.node.login);
            if (b == null) return "Error:No Data";
            List<String> objs = new ArrayList<>();
            objs.add(PageKit.obj("businessname", b.name, "servicephone", b.phone, "serviceaddr", b.addr,
                    "servicekeywords", b.keywords, "serviceintro", b.intro, "serviceURL", b.url,
                    "serviceLat", String.valueOf(b.lat), "serviceLon", String.valueOf(b.lon),
                    "recommendscore", String.valueOf(b.comments.size()),
                    "contactidpicUrl", b.idPic, "zhizhaopicUrl", b.licencePic));
            return PageKit.result(objs);
        }
    }

    private String nearbyBean(Biz b) {
        XimServer.Account a = s.accounts.get(b.username);
        int n = b.comments.size(), total = b.total();
        return PageKit.obj("id", String.valueOf(b.id), "username", b.username, "businessname", b.name,
                "pic_url", b.idPic, "avatar", a == null ? "" : a.icon, "servicephone", b.phone,
                "serviceaddr", b.addr, "servicekeywords", b.keywords, "serviceintro", b.intro, "serviceURL", b.url,
                "serviceLat", String.valueOf(b.lat), "serviceLon", String.valueOf(b.lon),
                "averScore", String.valueOf(n == 0 ? 0 : Math.round((double) total / n)),
                "serviceCommentTotalscore", String.valueOf(total), "serviceCommentNumber", String.valueOf(n));
    }

    /** By companynumber (the merchant's account or id), or nearby: lat, lon, keyword, scope (km); BizNearbyBean. */
    private String query(Map<String, String> q) {
        synchronized (s) {
            if (PageKit.auth(s, q.get("username"), q.get("password")) == null) return "Error:用户验证失败";
            List<String> objs = new ArrayList<>();
            String company = q.getOrDefault("companynumber", "").trim();
            if (!company.isEmpty()) {
                for (Biz b : merchants.values()) {
                    if (b.username.equals(company) || String.valueOf(b.id).equals(company)) objs.add(nearbyBean(b));
                }
                return PageKit.result(objs);
            }
            double lat = PageKit.num(q.get("lat"), 0), lon = PageKit.num(q.get("lon"), 0);
            double scope = PageKit.num(q.get("scope"), 100) * 1000;
            String word = q.getOrDefault("keyword", "").trim();
            for (Biz b : nearest(lat, lon)) {
                if (XimServer.distance(lat, lon, b.lat, b.lon) > scope) break;
                if (matches(b, word)) objs.add(nearbyBean(b));
            }
            return PageKit.result(objs);
        }
    }

    /** The word is in the name or introduction, or names one of the keywords (or a keyword is in it). */
    private static boolean matches(Biz b, String word) {
        if (word.isEmpty() || b.name.contains(word) || b.intro.contains(word)) return true;
        for (String k : b.keywords.split("[,，、\\s]+")) {
            if (!k.isEmpty() && (k.contains(word) || word.contains(k))) return true;
        }
        return false;
    }

    /** companyusername, servicelevel (1..5), servicecomment, username, password (BusinessComment2: multipart with
     *  pictures pic1, pic2): a comment; the reply is "ok!" and the merchant's new totals. */
    private String comment(Map<String, String> query, HttpExchange ex) throws Exception {
        Map<String, PageKit.Part> parts = ex == null ? Collections.emptyMap() : PageKit.multipart(ex);
        Map<String, String> q = PageKit.fields(query, parts);
        synchronized (s) {
            XimServer.Account me = PageKit.auth(s, q.get("username"), q.get("password"));
            if (me == null) return "Error:用户验证失败";
            Biz b = merchants.get(q.getOrDefault("companyusername", ""));
            if (b == null) return "Error:商家不存在";
            int level = (int) PageKit.num(q.get("servicelevel"), 0);
            if (level < 1 || level > 5) return "Error:评分错误";
            Comment c = new Comment();
            c.score = String.valueOf(level);
            c.user = me.node.login;
            c.text = q.getOrDefault("servicecomment", "");
            c.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            b.comments.add(c);
            savePic(parts.get("pic1"), "cmt");
            savePic(parts.get("pic2"), "cmt");
            List<String> objs = new ArrayList<>();
            objs.add(nearbyBean(b));
            return "ok!" + PageKit.result(objs);
        }
    }

    /** username, password, companyusername: the merchant's comments, newest first (BizCommentBean). */
    private String comments(Map<String, String> q) {
        synchronized (s) {
            if (PageKit.auth(s, q.get("username"), q.get("password")) == null) return "Error:用户验证失败";
            Biz b = merchants.get(q.getOrDefault("companyusername", ""));
            if (b == null) return "Error:No Data";
            List<String> objs = new ArrayList<>();
            for (Comment c : b.comments) {
                XimServer.Account a = s.accounts.get(c.user);
                objs.add(0, PageKit.obj("score", c.score, "truename", a == null ? c.user : a.node.sign,
                        "username", c.user, "commenttime", c.time, "servicecomment", c.text));
            }
            return PageKit.result(objs);
        }
    }

    /** index.php?ctl=stores&act=get_stores&lat&lng: the shop's stores nearest first, as a JSON array
     *  (BizStoreBean; xpoint = longitude, ypoint = latitude; banner = the shop's photo, preview = the owner's portrait). */
    private String stores(Map<String, String> q) {
        synchronized (s) {
            double lat = PageKit.num(q.get("lat"), 0), lon = PageKit.num(q.get("lng"), 0);
            StringBuilder sb = new StringBuilder("[");
            List<Biz> l = nearest(lat, lon);
            for (Biz b : l.subList(0, Math.min(20, l.size()))) {
                XimServer.Account a = s.accounts.get(b.username);
                if (sb.length() > 1) sb.append(',');
                sb.append("{\"id\":").append(PageKit.js(String.valueOf(b.id)))
                  .append(",\"name\":").append(PageKit.js(b.name))
                  .append(",\"xpoint\":").append(PageKit.js(String.valueOf(b.lon)))
                  .append(",\"ypoint\":").append(PageKit.js(String.valueOf(b.lat)))
                  .append(",\"banner\":").append(PageKit.js(b.idPic))
                  .append(",\"preview\":").append(PageKit.js(a == null ? "" : a.icon))
                  .append(",\"account\":").append(PageKit.js(b.username))
                  .append(",\"brief\":").append(PageKit.js(b.intro)).append('}');
            }
            return sb.append(']').toString();
        }
    }
}
