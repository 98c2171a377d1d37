// Stand-in for the maker's web pages that the app opens in WebUI/WsqUI (the shop's wap pages, the merchant's own
// page, help, forum, about, the shared location and mileage pages) and the home feed firstpage/json.php, part of
// the in-memory server (XimServer): plain HTML pages made from the server's state (merchants, accounts, mileage).
package xim;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebPages {
    private final XimServer s;

    private WebPages(XimServer s) {
        this.s = s;
    }

    public static void install(XimServer s) {
        WebPages p = new WebPages(s);
        PageKit.chain(s, "index.php", p::shop);
        s.pages.put("biz.php", (q, ex) -> p.bizUser(q, ex));
        s.pages.put("json.php", (q, ex) -> p.feed(ex));
        s.pages.put("help.html", (q, ex) -> PageKit.html("帮助", "<p>语音助手：说出“导航到…”、“附近的修车店”、“进入车友会”。</p>"
                + "<p>车友会：在频道中创建、搜索、加入车友会，车友会的留言只发给会员。</p>"
                + "<p>里程：行车里程自动累计，可分享到微信获得积分。</p>"));
        s.pages.put("forum.php", (q, ex) -> p.forum());
        s.pages.put("", (q, ex) -> PageKit.html("关于e道", "<p>e道：驾驶者的语音助手、车友会和导航伙伴。</p>"));
        s.pages.put("chanpinjieshao", (q, ex) -> PageKit.html("产品介绍",
                "<p>地图首页、语音助手、车友会频道、好友聊天、导航、里程分享、支付和商家服务。</p>"));
        s.pages.put("baiduloc.php", (q, ex) -> p.location(q));
        s.pages.put("distanceshare.php", (q, ex) -> p.distanceShare(q));
    }

    private static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (h == null ? "127.0.0.1" : h);
    }

    private static String u(String v) {
        try {
            return URLEncoder.encode(v, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private String bizBlock(BizPages.Biz b, String host) {
        StringBuilder sb = new StringBuilder("<div><a href=\"" + host + "/wap/index.php?ctl=store&data_id=" + b.id + "\">"
                + PageKit.esc(b.name) + "</a>");
        if (!b.idPic.isEmpty()) sb.append("<br><img src=\"").append(host).append("/a2buser/businessmanage/middlepics/")
                .append(b.idPic).append("\" width=\"120\">");
        sb.append("<p>").append(PageKit.esc(b.addr)).append(" ").append(PageKit.esc(b.phone)).append("</p><p>")
          .append(PageKit.esc(b.intro)).append("</p><p>评分 ").append(b.comments.size()).append(" 条，共 ")
          .append(b.total()).append(" 分</p></div>");
        return sb.toString();
    }

    /** wap/index.php: ctl=store&data_id (one store), ctl=stores (near xpoint/ypoint), ctl=scores (the user's
     *  points), ctl=partner (become a partner merchant); the last three for user + password. */
    private String shop(Map<String, String> q, HttpExchange ex) {
        String ctl = q.get("ctl");
        if (ctl == null || q.containsKey("act")) return null;
        BizPages biz = BizPages.of(s);
        String host = host(ex);
        synchronized (s) {
            if ("store".equals(ctl)) {
                for (BizPages.Biz b : biz.merchants.values()) {
                    if (String.valueOf(b.id).equals(q.get("data_id"))) return PageKit.html(PageKit.esc(b.name), bizBlock(b, host));
                }
                return PageKit.html("门店不存在", "<p>没有这家门店。</p>");
            }
            XimServer.Account me = PageKit.auth(s, q.get("user"), q.get("password"));
            if (me == null) return PageKit.html("请登录", "<p>账号或密码错误。</p>");
            switch (ctl) {
                case "stores": {
                    StringBuilder sb = new StringBuilder();
                    for (BizPages.Biz b : biz.nearest(PageKit.num(q.get("ypoint"), 0), PageKit.num(q.get("xpoint"), 0))) {
                        sb.append(bizBlock(b, host));
                    }
                    return PageKit.html("附近门店", sb.length() == 0 ? "<p>附近还没有门店。</p>" : sb.toString());
                }
                case "scores": {
                    MileagePages m = MileagePages.of(s);
                    return PageKit.html("我的积分", "<p>" + PageKit.esc(me.node.sign) + "：分享积分 "
                            + (m == null ? 0 : m.score(me.node.login)) + "</p>");
                }
                case "partner":
                    return PageKit.html("商家加盟", biz.merchants.containsKey(me.node.login)
                            ? "<p>您已是加盟商家：" + PageKit.esc(biz.businessName(me.node.login)) + "</p>"
                            : "<p>在“我的商家”中填写商家资料并上传执照，即可加盟。</p>");
                default:
                    return PageKit.html("商城", "<p>没有这个页面。</p>");
            }
        }
    }

    /** wap/biz.php?ctl=user: the merchant's own page. */
    private String bizUser(Map<String, String> q, HttpExchange ex) {
        synchronized (s) {
            XimServer.Account me = PageKit.auth(s, q.get("user"), q.get("password"));
            if (me == null) return PageKit.html("请登录", "<p>账号或密码错误。</p>");
            BizPages.Biz b = BizPages.of(s).merchants.get(me.node.login);
            if (b == null) return PageKit.html("商家中心", "<p>您还不是商家。</p>");
            return PageKit.html("商家中心", bizBlock(b, host(ex)));
        }
    }

    /** The forum: the posts of the public club, newest first. */
    private String forum() {
        synchronized (s) {
            StringBuilder sb = new StringBuilder();
            List<String[]> posts = s.posts.get(XimServer.PUBLIC_GROUP);
            for (int i = posts == null ? -1 : posts.size() - 1; i >= 0; i--) {
                String[] p = posts.get(i);   // type, group, login, sign, lon, lat, time, content
                if (!"0".equals(p[0])) continue;
                sb.append("<p><b>").append(PageKit.esc(p[3])).append("</b> ").append(p[6]).append("<br>")
                  .append(PageKit.esc(p[7])).append("</p>");
            }
            return PageKit.html("车友论坛", sb.length() == 0 ? "<p>还没有帖子。</p>" : sb.toString());
        }
    }

    private String location(Map<String, String> q) {
        double lat = PageKit.num(q.get("lat"), 0), lon = PageKit.num(q.get("lon"), 0);
        return PageKit.html("我的位置", "<p>纬度 " + lat + "，经度 " + lon + "</p>");
    }

    private String distanceShare(Map<String, String> q) {
        synchronized (s) {
            XimServer.Account a = s.accounts.get(q.getOrDefault("username", ""));
            if (a == null) return PageKit.html("里程分享", "<p>没有这个用户。</p>");
            MileagePages m = MileagePages.of(s);
            double km = (m == null ? 0 : m.metres(a.node.login)) / 1000;
            return PageKit.html("里程分享", "<p>" + PageKit.esc(a.node.sign) + " 已累计行驶 "
                    + String.format(java.util.Locale.ROOT, "%.1f", km) + " 公里</p>");
        }
    }

    private static String item(String title, String desc, String pic, String web) {
        return "{\"title\":" + PageKit.js(u(title)) + ",\"desc\":" + PageKit.js(desc) + ",\"picurl\":" + PageKit.js(pic)
                + ",\"weburl\":" + PageKit.js(web) + "}";
    }

    /** The home feed: adinfo = the best rated merchants, pageinfo = one page per service keyword with its
     *  merchants. Titles URL-encoded UTF-8, the rest plain ASCII JSON (\\u escapes). */
    private String feed(HttpExchange ex) {
        String host = host(ex);
        synchronized (s) {
            List<BizPages.Biz> all = new ArrayList<>(BizPages.of(s).merchants.values());
            all.sort((a, b) -> b.total() - a.total());
            List<String> ads = new ArrayList<>();
            Map<String, List<BizPages.Biz>> byKeyword = new LinkedHashMap<>();
            for (BizPages.Biz b : all) {
                if (ads.size() < 5) ads.add(item(b.name, b.intro, pic(host, b), store(host, b)));
                String k = b.keywords.split("[,，、\\s]+")[0];
                byKeyword.computeIfAbsent(k.isEmpty() ? "商家" : k, x -> new ArrayList<>()).add(b);
            }
            List<String> pages = new ArrayList<>();
            for (Map.Entry<String, List<BizPages.Biz>> e : byKeyword.entrySet()) {
                List<String> links = new ArrayList<>();
                for (BizPages.Biz b : e.getValue()) links.add(item(b.name, b.intro, pic(host, b), store(host, b)));
                BizPages.Biz first = e.getValue().get(0);
                pages.add("{\"title\":" + PageKit.js(u(e.getKey())) + ",\"desc\":" + PageKit.js(e.getValue().size() + "家")
                        + ",\"picurl\":" + PageKit.js(pic(host, first)) + ",\"weburl\":[" + String.join(",", links) + "]}");
            }
            return "{\"result\":{\"adinfo\":[" + String.join(",", ads) + "],\"pageinfo\":[" + String.join(",", pages) + "]}}";
        }
    }

    private static String pic(String host, BizPages.Biz b) {
        return b.idPic.isEmpty() ? "" : host + "/a2buser/businessmanage/pics/" + b.idPic;
    }

    private static String store(String host, BizPages.Biz b) {
        return host + "/wap/index.php?ctl=store&data_id=" + b.id;
    }
}
