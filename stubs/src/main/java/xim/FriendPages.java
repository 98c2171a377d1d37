// Stand-in for the maker's portrait pages (a2buser/usericons: one user's portrait and signature, the portrait
// upload, the portrait pictures) and the version file (R.string.xim_update_url), part of the in-memory server
// (XimServer). An upload sets the account's icon and signature (Account.icon / Account.message, which
// GetFriendPics.php reports too) and serves the picture under its file name. The version file tells the version
// published on this server (a test may publish another).
package xim;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FriendPages {
    private static final Map<XimServer, FriendPages> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final XimServer s;
    private int nextPic = 1;
    private String vercode = "20170101", vername = "1.0", verdate = "2017-01-01", verurl = "/download/edbl.apk";

    private FriendPages(XimServer s) {
        this.s = s;
    }

    public static void install(XimServer s) {
        FriendPages p = new FriendPages(s);
        BY_SERVER.put(s, p);
        s.pages.put("GetUserIcon.php", (q, ex) -> p.head(q));
        s.pages.put("UploadIcon.php", p::upload);
        s.pages.put("version.txt", (q, ex) -> p.version(ex));
    }

    /** Publishes a version (for a test's own call): what the version file tells from now on. */
    public static void publish(XimServer s, int vercode, String vername, String verdate, String verurl) {
        FriendPages p = BY_SERVER.get(s);
        synchronized (s) {
            p.vercode = String.valueOf(vercode);
            p.vername = vername;
            p.verdate = verdate;
            p.verurl = verurl;
        }
    }

    /** user_id: {"result":[{friend_name,image_name,message}]}, each value percent-encoded GBK. */
    private String head(Map<String, String> q) {
        synchronized (s) {
            XimServer.Account a = s.accounts.get(q.getOrDefault("user_id", ""));
            if (a == null) return "Error:No Data";
            List<String> objs = new ArrayList<>();
            objs.add(PageKit.obj("friend_name", a.node.login, "image_name", a.icon, "message", a.message));
            return PageKit.result(objs);
        }
    }

    /** devicename, message (the signature), pwd; multipart file part uploaded_file (the portrait): "1" when done. */
    private String upload(Map<String, String> q, HttpExchange ex) throws Exception {
        Map<String, PageKit.Part> parts = PageKit.multipart(ex);
        synchronized (s) {
            XimServer.Account me = PageKit.auth(s, q.get("devicename"), q.get("pwd"));
            if (me == null) return "Error:用户验证失败";
            PageKit.Part pic = parts.get("uploaded_file");
            if (pic != null && pic.filename != null && pic.data.length > 0) {
                me.icon = PageKit.fileName(me.node.login, nextPic++, pic.filename);
                PageKit.serveFile(s, me.icon, pic.data);
            }
            if (q.containsKey("message")) me.message = q.get("message");
            return "1";
        }
    }

    /** Lines vercode=, vername=, verdate=, verurl= (a relative verurl is on the host asked). */
    private String version(HttpExchange ex) {
        synchronized (s) {
            String url = verurl;
            if (url.startsWith("/")) {
                String host = ex.getRequestHeaders().getFirst("Host");
                url = "http://" + (host == null ? "127.0.0.1:" + s.httpPort() : host) + url;
            }
            return "vercode=" + vercode + "\r\nvername=" + vername + "\r\nverdate=" + verdate + "\r\nverurl=" + url + "\r\n";
        }
    }
}
