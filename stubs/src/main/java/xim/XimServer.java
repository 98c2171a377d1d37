// Stand-in for the maker's servers that cannot be had: the "XIM" message server (one TCP port, a line protocol) and
// the HTTP pages the app calls (com.sun.net.httpserver, answering by the page's file name whatever the host, so runs
// point http.proxyHost/http.proxyPort at it, and socksProxyHost/socksProxyPort at its SOCKS5 front for raw sockets).
// In-memory state on 127.0.0.1: accounts (made by registration), passwords, a web access token per login, friends,
// presence, offline messages and files, board groups and posts, positions.
//
// Line protocol (XimLine framing, fields TAB-separated and percent-encoded):
//   client -> server   <seq> <OP> <args...>
//   server -> client   = <seq> <code> <fields...>        reply to request <seq>; code 0 = ok
//                      ! <EVENT> <fields...>             push (FRIENDS, PRESENCE, TEXT, FILE, BOARD, SYS, NEAR, NODE,
//                                                         CALL)
// A node is 8 fields (XimNode). New operations: ops.put("NAME", (session, args) -> reply fields); new pages:
// pages.put("file.php", (query, body) -> reply text).
package xim;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class XimServer {
    public static final String PUBLIC_GROUP = "XWBOARD";
    static final Charset GBK = Charset.forName("GBK");

    /** An operation of the message protocol: returns the reply fields, the first being the code. */
    public interface Op { List<String> run(Session s, String[] args) throws Exception; }

    /** An HTTP page: query parameters (already decoded) in, reply text out. */
    public interface Page { String run(Map<String, String> query, HttpExchange ex) throws Exception; }

    public static class Account {
        public final XimNode node = new XimNode();
        public String password;
        public String token;
        public String icon = "";
        public String message = "";
        /** The kind of client the account uses: 0 the app; the customer-service desk is 21. */
        public int terminal;
        public final Set<String> friends = new LinkedHashSet<>();
        /** friend login -> the name this account gave the friend (REMARK) */
        public final Map<String, String> remarks = new HashMap<>();
        final List<List<String>> offline = new ArrayList<>();
    }

    public final Map<String, Op> ops = new HashMap<>();
    public final Map<String, Page> pages = new HashMap<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, List<String[]>> posts = new HashMap<>();   // group -> posts
    final Map<String, Session> online = new HashMap<>();
    final List<byte[]> files = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;
    private ServerSocket socket;
    private HttpServer http;
    private ServerSocket front;   // the HTTP port callers use: relays to http (see relay())
    private ServerSocket socks;   // SOCKS5 front: a raw socket to any host name reaches the HTTP port (see socks())

    public XimServer() {
        ops.put("LOGIN", this::login);
        ops.put("LOGOUT", (s, a) -> { s.closing = true; return ok(); });
        ops.put("STATUS", (s, a) -> { s.me().node.status = a[0]; presence(s.me()); return ok(); });
        ops.put("INFO", (s, a) -> {
            Account me = s.me();
            if (a[0].length() > 0) me.node.sign = a[0];
            if (a[1].length() > 0) me.node.status = a[1];
            if (a.length > 2 && a[2].length() > 0) me.password = a[2];
            presence(me);
            return ok();
        });
        ops.put("POS", (s, a) -> {
            Account me = s.me();
            me.node.lat = Double.parseDouble(a[0]); me.node.lon = Double.parseDouble(a[1]); me.node.area = a[2];
            return ok();
        });
        ops.put("NEAR", this::near);
        ops.put("TEXT", (s, a) -> deliver(s, a[0], "TEXT", a[1], a[2]));
        ops.put("FILE", (s, a) -> deliver(s, a[0], "FILE", a[1], a[2]));
        ops.put("BOARD", this::board);
        ops.put("TEMP", (s, a) -> {
            Account them = accounts.get(a[0]);
            if (them == null) return code(1);
            s.push(node("NODE", them));
            return ok();
        });
        ops.put("TERM", (s, a) -> {   // TERM login: the terminal type of an account
            Account them = accounts.get(a[0]);
            if (them == null) return code(1);
            List<String> r = ok();
            r.add(String.valueOf(them.terminal));
            return r;
        });
        ops.put("MANAGEFN", this::manageFriend);
        ops.put("CALL", this::netPhone);
        ops.put("REMARK", (s, a) -> {   // REMARK login name: the name a friend goes by in this account's list
            Account me = s.me();
            if (!me.friends.contains(a[0])) return code(1);
            me.remarks.put(a[0], a[1]);
            return ok();
        });
        pages.put("signup_mobile.php", this::signup);
        pages.put("GetFriendPics.php", this::friendPics);
        pages.put("file", (q, ex) -> null);   // board files: served in handle() as bytes
        ChannelPages.install(this);
        MileagePages.install(this);
        PayPages.install(this);
        BizPages.install(this);
        FriendPages.install(this);
        WebPages.install(this);
        VoicePages.install(this);
    }

    // ---------------------------------------------------------------- start / stop

    /** Starts both ports on 127.0.0.1 (0 = a free port each) and returns this server. */
    public synchronized XimServer start(int imPort, int httpPort) throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        socket = new ServerSocket(imPort, 50, lo);
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/", this::handle);
        http.start();
        front = serve(new ServerSocket(httpPort, 50, lo), this::relay, "xim-http");
        socks = serve(new ServerSocket(0, 50, lo), this::socks, "xim-socks");
        Thread t = new Thread(this::acceptLoop, "xim-accept");
        t.setDaemon(true);
        t.start();
        return this;
    }

    /** Accepts connections on {@code port}, each handled on its own thread. */
    private static ServerSocket serve(ServerSocket port, java.util.function.Consumer<Socket> handler, String name) {
        Thread f = new Thread(() -> {
            while (!port.isClosed()) {
                try {
                    Socket c = port.accept();
                    Thread r = new Thread(() -> handler.accept(c), name);
                    r.setDaemon(true);
                    r.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, name + "-accept");
        f.setDaemon(true);
        f.start();
        return port;
    }

    /** In-process start on free ports, for tests and LaunchApp. */
    public static XimServer startLocal() throws IOException {
        return new XimServer().start(0, 0);
    }

    public int imPort() { return socket.getLocalPort(); }

    public int httpPort() { return front.getLocalPort(); }

    public int socksPort() { return socks.getLocalPort(); }

    /** Not synchronized while the HTTP server stops: it waits for a page that may be waiting for this lock. */
    public void stop() {
        try { socket.close(); } catch (IOException ignored) { }
        try { front.close(); } catch (IOException ignored) { }
        try { socks.close(); } catch (IOException ignored) { }
        http.stop(0);
        synchronized (this) {
            for (Session s : new ArrayList<>(online.values())) s.close();
        }
    }

    public static void main(String[] args) throws Exception {
        int im = args.length > 0 ? Integer.parseInt(args[0]) : 8101;
        int web = args.length > 1 ? Integer.parseInt(args[1]) : 8102;
        XimServer s = new XimServer().start(im, web);
        System.out.println("XIM server on 127.0.0.1:" + s.imPort() + ", HTTP on 127.0.0.1:" + s.httpPort());
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Session s = new Session(socket.accept());
                Thread t = new Thread(s, "xim-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---------------------------------------------------------------- accounts

    /** Creates an account (registration); returns it, or null when the login is taken. */
    public synchronized Account register(String login, String password, String nick) {
        if (login == null || login.isEmpty() || accounts.containsKey(login)) return null;
        Account a = new Account();
        a.node.id = nextId++;
        a.node.login = login;
        a.node.sign = nick == null || nick.isEmpty() ? login : nick;
        a.node.status = "断开";
        a.node.group = PUBLIC_GROUP;
        a.password = password;
        accounts.put(login, a);
        return a;
    }

    /** Makes two accounts friends of each other. */
    public synchronized boolean befriend(String a, String b) {
        Account x = accounts.get(a), y = accounts.get(b);
        if (x == null || y == null || a.equals(b)) return false;
        x.friends.add(b);
        y.friends.add(a);
        return true;
    }

    /** The account whose web token is pwd, or null. */
    public synchronized Account byToken(String login, String pwd) {
        Account a = login == null ? null : accounts.get(login);
        return a != null && a.token != null && a.token.equals(pwd) ? a : null;
    }

    // ---------------------------------------------------------------- operations

    private synchronized List<String> login(Session s, String[] a) {
        String user = a[0], pass = a[1];
        Account acc;
        if (user.isEmpty()) {   // tourist: a fresh guest account
            acc = register("游客" + nextId, "", "游客");
        } else {
            acc = accounts.get(user);
            if (acc == null) return code(2);
            if (!acc.password.equals(pass)) return code(1);
        }
        Session old = online.get(acc.node.login);
        if (old != null && old != s) old.close();
        s.login = acc.node.login;
        online.put(s.login, s);
        acc.token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        if (a.length > 2 && a[2].length() > 0) acc.node.status = a[2];
        else if ("断开".equals(acc.node.status) || acc.node.status.isEmpty()) acc.node.status = "联机";
        List<String> r = ok();
        acc.node.write(r);
        r.add(acc.token);
        // after the reply: the friend list (own node first), then what waited offline
        List<String> fl = new ArrayList<>(Arrays.asList("!", "FRIENDS", String.valueOf(acc.friends.size() + 1)));
        acc.node.write(fl);
        for (String f : acc.friends) writeFor(acc, accounts.get(f), fl);
        s.after.add(fl);
        s.after.addAll(acc.offline);
        acc.offline.clear();
        presence(acc);
        return r;
    }

    private synchronized List<String> near(Session s, String[] a) {
        double lat = Double.parseDouble(a[0]), lon = Double.parseDouble(a[1]);
        int n = 0;
        for (Session o : online.values()) {
            Account acc = accounts.get(o.login);
            if (o == s || acc.node.lat == 0 && acc.node.lon == 0) continue;
            if (distance(lat, lon, acc.node.lat, acc.node.lon) <= 5000) {
                s.after.add(node("NEAR", acc));
                n++;
            }
        }
        List<String> r = ok();
        r.add(String.valueOf(n));
        return r;
    }

    /** TEXT/FILE to one account: pushed now when online, kept until its next login otherwise. */
    private synchronized List<String> deliver(Session s, String to, String kind, String content, String extra) {
        Account them = accounts.get(to);
        if (them == null) return code(1);
        List<String> push = node(kind, s.me());
        push.add(content);
        push.add(extra);
        push.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        Session o = online.get(to);
        if (o != null) o.push(push);
        else them.offline.add(push);
        return ok();
    }

    /** MANAGEFN op login: "1" invite them, "2" accept their invite (both become friends), "3" refuse it. They
     *  hear of it as a SYS push (now, or at their next login); on accept both get each other's node. "4" deletes
     *  the friend on both sides (their list loses it at their next login). */
    private synchronized List<String> manageFriend(Session s, String[] a) {
        Account me = s.me(), them = accounts.get(a[1]);
        if (them == null || them == me) return code(1);
        if ("4".equals(a[0])) {
            if (!me.friends.remove(them.node.login)) return code(1);
            them.friends.remove(me.node.login);
            me.remarks.remove(them.node.login);
            them.remarks.remove(me.node.login);
            return ok();
        }
        int type;
        switch (a[0]) {
            case "1": type = 1; break;
            case "2": type = 2; befriend(me.node.login, them.node.login); break;
            case "3": type = 3; break;
            default: return code(1);
        }
        List<String> push = new ArrayList<>(Arrays.asList("!", "SYS", String.valueOf(type)));
        me.node.write(push);
        Session o = online.get(them.node.login);
        if (o != null) o.push(push);
        else them.offline.add(push);
        if (type == 2) {
            if (o != null) o.push(node("PRESENCE", me));
            s.after.add(node("PRESENCE", them));
        }
        return ok();
    }

    /** CALL event login: a net call's ring, answer or hang-up passed on to that account while it is online. */
    private synchronized List<String> netPhone(Session s, String[] a) {
        Session o = online.get(a[1]);
        if (o == null) return code(1);
        o.push(new ArrayList<>(Arrays.asList("!", "CALL", a[0], s.me().node.login)));
        return ok();
    }

    /** BOARD type group content lon lat: a post to the group (the sender's current group when empty). Type 1 is a
     *  file: content is "name\tbase64"; the post carries the URL the server serves it at. */
    private synchronized List<String> board(Session s, String[] a) {
        Account me = s.me();
        String type = a[0];
        String group = a[1].isEmpty() ? me.node.group : a[1];
        String content = a[2];
        if ("1".equals(type)) {
            int tab = content.indexOf('\t');
            files.add(Base64.getDecoder().decode(content.substring(tab + 1)));
            content = "http://xim-server.example/xim/file/" + (files.size() - 1) + "/" + XimLine.enc(content.substring(0, tab));
        }
        String[] post = {type, group, me.node.login, me.node.sign, a[3], a[4],
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), content};
        posts.computeIfAbsent(group, k -> new ArrayList<>()).add(post);
        List<String> push = new ArrayList<>(Arrays.asList("!", "BOARD"));
        push.addAll(Arrays.asList(post));
        for (Session o : online.values()) {   // the sender shows its own post itself
            if (o != s && group.equals(accounts.get(o.login).node.group)) o.push(push);
        }
        return ok();
    }

    private void presence(Account acc) {
        for (String f : acc.friends) {
            Session o = online.get(f);
            if (o == null) continue;
            List<String> push = new ArrayList<>(Arrays.asList("!", "PRESENCE"));
            writeFor(accounts.get(f), acc, push);
            o.push(push);
        }
    }

    /** acc's node as viewer sees it: under the name viewer gave it, if any. */
    private static void writeFor(Account viewer, Account acc, List<String> out) {
        int at = out.size();
        acc.node.write(out);
        String remark = viewer.remarks.get(acc.node.login);
        if (remark != null) out.set(at + 2, remark);
    }

    List<String> node(String event, Account acc) {
        List<String> l = new ArrayList<>(Arrays.asList("!", event));
        acc.node.write(l);
        return l;
    }

    static List<String> ok() { return code(0); }

    static List<String> code(int c) { return new ArrayList<>(Arrays.asList(String.valueOf(c))); }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    // ---------------------------------------------------------------- HTTP

    /** Registration: makes the account with a generated password; the reply carries the text of the SMS that
     *  tells it ("账号<user>,密码<pass>."). */
    private String signup(Map<String, String> q, HttpExchange ex) {
        String user = q.getOrDefault("usernumber", "").trim();
        if (user.length() != 11) return "Error:号码错误";
        String pass = String.format("%06d", random.nextInt(1000000));
        if (register(user, pass, q.get("nickname")) == null) return "Error:号码已注册";
        return "注册成功,账号" + user + ",密码" + pass + ".";
    }

    /** Portraits of the caller's friends (and its own): {"result":[{friend_name,image_name,message}]}, each value
     *  percent-encoded GBK. */
    private synchronized String friendPics(Map<String, String> q, HttpExchange ex) throws IOException {
        Account me = byToken(q.get("user_id"), q.get("pwd"));
        if (me == null) return "Error:No Data";
        StringBuilder sb = new StringBuilder("{\"result\":[");
        List<Account> list = new ArrayList<>();
        list.add(me);
        for (String f : me.friends) list.add(accounts.get(f));
        for (int i = 0; i < list.size(); i++) {
            Account a = list.get(i);
            if (i > 0) sb.append(',');
            sb.append("{\"friend_name\":\"").append(URLEncoder.encode(a.node.login, "GBK"))
              .append("\",\"image_name\":\"").append(URLEncoder.encode(a.icon, "GBK"))
              .append("\",\"message\":\"").append(URLEncoder.encode(a.message, "GBK")).append("\"}");
        }
        return sb.append("]}").toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String[] seg = path.split("/");
            byte[] body;
            int status = 200;
            if (path.startsWith("/xim/file/") && seg.length >= 4) {
                int n = Integer.parseInt(seg[3]);
                synchronized (this) { body = n < files.size() ? files.get(n) : null; }
                if (body == null) { status = 404; body = new byte[0]; }
            } else {
                Page p = pages.get(seg.length == 0 ? "" : seg[seg.length - 1]);
                String reply = p == null ? null : p.run(query(ex), ex);
                if (reply == null) { status = 404; reply = "Error:no such page"; }
                body = reply.getBytes(GBK);
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=GBK");
            }
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        } catch (Exception e) {
            byte[] b = ("Error:" + e).getBytes(GBK);
            ex.sendResponseHeaders(500, b.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(b); }
        }
    }

    /** The app puts some parameters into URLs unencoded (Register's nickname), which the HttpServer refuses; the
     *  front port passes each connection on to it with the bytes >= 0x80 of request lines percent-encoded. */
    private void relay(Socket c) {
        try (Socket b = new Socket(InetAddress.getByName("127.0.0.1"), http.getAddress().getPort())) {
            Thread back = new Thread(() -> {
                try {
                    InputStream in = b.getInputStream();
                    OutputStream out = c.getOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                } catch (IOException ignored) {
                } finally {
                    try { c.close(); } catch (IOException ignored) { }
                }
            }, "xim-http-back");
            back.setDaemon(true);
            back.start();
            InputStream in = new java.io.BufferedInputStream(c.getInputStream());
            OutputStream out = b.getOutputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int ch; (ch = in.read()) != -1; ) {
                line.write(ch);
                if (ch == '\n' || line.size() >= 8192) {
                    out.write(requestLine(line.toByteArray()));
                    line.reset();
                    if (in.available() == 0) out.flush();
                }
            }
            out.write(line.toByteArray());
            out.flush();
            back.join();
        } catch (IOException | InterruptedException ignored) {
        } finally {
            try { c.close(); } catch (IOException ignored) { }
        }
    }

    /** SOCKS5 (RFC 1928) without authentication, CONNECT only: whatever host and port are asked for (the app's
     *  reachability check names a placeholder host), the connection goes on to the HTTP pages as relay() does. */
    private void socks(Socket c) {
        try {
            java.io.DataInputStream in = new java.io.DataInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            if (in.readUnsignedByte() != 5) throw new IOException("not SOCKS5");
            in.readFully(new byte[in.readUnsignedByte()]);   // the methods offered
            out.write(new byte[] {5, 0});                     // no authentication
            byte[] req = new byte[4];                         // version, command, reserved, address type
            in.readFully(req);
            in.readFully(new byte[(req[3] == 1 ? 4 : req[3] == 4 ? 16 : in.readUnsignedByte()) + 2]);   // address, port
            boolean connect = req[1] == 1;
            out.write(new byte[] {5, (byte) (connect ? 0 : 7), 0, 1, 127, 0, 0, 1, 0, 0});
            out.flush();
            if (connect) {
                relay(c);
                return;
            }
        } catch (IOException ignored) {
        }
        try { c.close(); } catch (IOException ignored) { }
    }

    private static byte[] requestLine(byte[] l) {
        String s = new String(l, StandardCharsets.ISO_8859_1);
        if (!s.matches("(GET|POST|HEAD|PUT|DELETE) \\S+ HTTP/1\\.[01]\r?\n")) return l;
        StringBuilder sb = new StringBuilder();
        for (byte x : l) {
            int v = x & 0xff;
            if (v >= 0x80) sb.append('%').append(String.format("%02X", v));
            else sb.append((char) v);
        }
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Query string (and a urlencoded form body) as a map. Values are tried as UTF-8 and, when that does not
     *  decode cleanly, as GBK (the app encodes most Chinese parameters in GBK). */
    static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        addParams(m, raw);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
            addParams(m, new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1));
        }
        return m;
    }

    private static void addParams(Map<String, String> m, String raw) throws IOException {
        if (raw == null) return;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq <= 0) continue;
            m.put(kv.substring(0, eq), decode(kv.substring(eq + 1)));
        }
    }

    static String decode(String v) throws IOException {
        String u = URLDecoder.decode(v, "UTF-8");
        if (u.indexOf('\uFFFD') >= 0) return URLDecoder.decode(v, "GBK");
        // GBK bytes can also read as UTF-8 (越野 reads as two Armenian/Cyrillic letters): then take GBK when it reads
        // as Chinese and the UTF-8 reading has letters outside ASCII and Chinese
        String g = URLDecoder.decode(v, "GBK");
        return !chinese(u) && chinese(g) ? g : u;
    }

    private static boolean chinese(String v) {
        for (char c : v.toCharArray()) {
            if (c >= 0x80 && !(c >= 0x4e00 && c <= 0x9fff) && !(c >= 0x3000 && c <= 0x303f) && !(c >= 0xff00 && c <= 0xffef)) return false;
        }
        return true;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) bo.write(b, 0, n);
        return bo.toByteArray();
    }

    /** Cuts the connection of a logged-in account from the server's side, as a dropped network does. */
    public synchronized void drop(String login) {
        Session s = online.get(login);
        if (s != null) s.close();
    }

    // ---------------------------------------------------------------- one connection

    public class Session implements Runnable {
        final Socket sock;
        final PrintWriter out;
        String login;
        boolean closing;   // closes after the reply
        final List<List<String>> after = new ArrayList<>();

        Session(Socket sock) throws IOException {
            this.sock = sock;
            this.out = new PrintWriter(new OutputStreamWriter(sock.getOutputStream(), StandardCharsets.UTF_8), true);
        }

        Account me() {
            if (login == null) throw new IllegalStateException("not logged in");
            return accounts.get(login);
        }

        synchronized void push(List<String> fields) {
            out.println(XimLine.join(fields));
        }

        void close() {
            try { sock.close(); } catch (IOException ignored) { }
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] f = XimLine.split(line);
                    List<String> reply;
                    Op op = f.length > 1 ? ops.get(f[1]) : null;
                    try {
                        reply = op == null ? code(9) : op.run(this, Arrays.copyOfRange(f, 2, f.length));
                    } catch (Exception e) {
                        reply = code(9);
                    }
                    reply.add(0, f[0]);
                    reply.add(0, "=");
                    List<List<String>> pending;
                    synchronized (XimServer.this) {
                        push(reply);
                        pending = new ArrayList<>(after);
                        after.clear();
                    }
                    for (List<String> p : pending) push(p);
                    if (closing) break;
                }
            } catch (IOException ignored) {
            } finally {
                synchronized (XimServer.this) {
                    if (login != null && online.get(login) == this) {
                        online.remove(login);
                        Account a = accounts.get(login);
                        a.node.status = "断开";
                        a.token = null;
                        presence(a);
                    }
                }
                close();
            }
        }
    }
}
