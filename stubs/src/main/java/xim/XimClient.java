// Stand-in for the native XIM library that XWDataCenter wrapped: a Java client of XimServer's line protocol. Calls
// that the app makes synchronously wait for the reply (a few seconds at most); what the server pushes reaches the
// Listener on the client's reader thread.
package xim;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XimClient {

    /** What the server pushes, and the login result. Called on the client's reader thread, in the order the server
     *  sent them (login result, friend list, what waited offline); they must not wait for a reply (call()). */
    public interface Listener {
        /** code 0 = logged in (self and the web token given); 1 wrong password, 2 no such account, -1 no server. */
        void onLogin(int code, XimNode self, String token);
        /** The friend list after login; the first node is the user's own. */
        void onFriends(List<XimNode> nodes);
        void onPresence(XimNode node);
        void onText(XimNode from, String content, String time);
        /** A file from a user, written to a local temporary file. */
        void onFile(XimNode from, String path, String time);
        /** type "0" text / "1" file (content = URL); from is the sender's login. */
        void onBoard(String type, String group, String from, String sign, String lon, String lat, String time, String content);
        /** msgType 1 friend invite, 2 accepted, 3 refused. */
        void onSystem(int msgType, XimNode node);
        void onNear(XimNode node);
        /** A node the server hands over for a temporary talk. */
        void onNode(XimNode node);
        /** A net call from another user: event "RING" (calling), "ANSWER" or "HANGUP". No audio is carried. */
        void onCall(String event, String from);
        void onDisconnect();
    }

    /** File transfer states of the native library: 0 waiting, 1 sending, 3 error, >= 10 done. */
    public static final int SEND_WAIT = 0, SEND_ERROR = 3, SEND_DONE = 10;

    private final Listener listener;
    private final File tempDir;
    private Socket sock;
    private PrintWriter out;
    private int seq;
    private final Map<Integer, String[]> replies = new HashMap<>();
    private final Map<String, Integer> sendStatus = new HashMap<>();
    private volatile boolean connected;
    private volatile int loginSeq;

    public XimClient(Listener listener, File tempDir) {
        this.listener = listener;
        this.tempDir = tempDir;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Connects and logs in, in the background; the result reaches Listener.onLogin. */
    public void login(final String host, final int port, final String user, final String pass, final String status) {
        Thread t = new Thread(() -> {
            try {
                connect(host, port);
                loginSeq = seq + 1;
                if (call("LOGIN", user, pass, status) == null) {   // no answer: the reader thread did not report it
                    close();
                    listener.onLogin(-1, null, null);
                }
            } catch (IOException e) {
                listener.onLogin(-1, null, null);
            }
        }, "xim-login");
        t.setDaemon(true);
        t.start();
    }

    private synchronized void connect(String host, int port) throws IOException {
        close();
        Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), 5000);
        sock = s;
        out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
        connected = true;
        Thread reader = new Thread(() -> read(s), "xim-reader");
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized void close() {
        connected = false;
        if (sock != null) {
            try { sock.close(); } catch (IOException ignored) { }
            sock = null;
        }
    }

    /** Sends one request and waits for its reply: the fields after the seq (code first), or null. */
    public String[] call(String op, String... args) {
        int id;
        synchronized (this) {
            if (!connected) return null;
            id = ++seq;
            List<String> l = new ArrayList<>(Arrays.asList(String.valueOf(id), op));
            l.addAll(Arrays.asList(args));
            out.println(XimLine.join(l));
        }
        long end = System.currentTimeMillis() + 5000;
        synchronized (replies) {
            while (!replies.containsKey(id)) {
                long left = end - System.currentTimeMillis();
                if (left <= 0 || !connected) return null;
                try { replies.wait(left); } catch (InterruptedException e) { return null; }
            }
            return replies.remove(id);
        }
    }

    /** 0 when the server took the request, else its code (-1 = no answer). */
    public int code(String op, String... args) {
        String[] r = call(op, args);
        return r == null ? -1 : Integer.parseInt(r[0]);
    }

    // ---------------------------------------------------------------- operations

    public int setStatus(String status) { return code("STATUS", status); }

    /** Own nickname / presence / password; an empty value leaves it unchanged. */
    public int updateInfo(String sign, String status, String password) { return code("INFO", sign, status, password); }

    public int reportPosition(double lat, double lon, String address) {
        return code("POS", String.valueOf(lat), String.valueOf(lon), address);
    }

    public int queryNear(double lat, double lon) { return code("NEAR", String.valueOf(lat), String.valueOf(lon)); }

    public int sendText(String toLogin, String content) { return code("TEXT", toLogin, content, ""); }

    public int tempTalk(String login) { return code("TEMP", login); }

    /** The terminal type of an account (21 = the customer-service desk), or -1. */
    public int terminalType(String login) {
        String[] r = call("TERM", login);
        return r == null || !"0".equals(r[0]) ? -1 : Integer.parseInt(r[1]);
    }

    /** Friend management: op "1" invite, "2" accept, "3" refuse, "4" delete. */
    public int manageFriend(String op, String login) { return code("MANAGEFN", op, login); }

    /** The name a friend goes by in the own list (kept by the server). */
    public int remark(String login, String name) { return code("REMARK", login, name); }

    /** A net call to a user (online now, else code 1): event "RING", "ANSWER" or "HANGUP". */
    public int netPhone(String event, String toLogin) { return code("CALL", event, toLogin); }

    public int logout() {
        int c = code("LOGOUT");
        close();
        return c;
    }

    /** Sends a file to a user in the background; its state is read with sendStatus(trace). */
    public void sendFile(final String trace, final String toLogin, final String path) {
        setStatus(trace, SEND_WAIT);
        new Thread(() -> {
            try {
                File f = new File(path);
                String data = Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath()));
                setStatus(trace, code("FILE", toLogin, f.getName(), data) == 0 ? SEND_DONE : SEND_ERROR);
            } catch (IOException e) {
                setStatus(trace, SEND_ERROR);
            }
        }, "xim-file").start();
    }

    /** A board post in the background: type 0 text, 1 file (content is the file path). */
    public void sendBoard(final String trace, final int type, final String group, final String content,
            final String lon, final String lat) {
        setStatus(trace, SEND_WAIT);
        new Thread(() -> {
            try {
                String c = content;
                if (type == 1) {
                    File f = new File(content);
                    c = f.getName() + "\t" + Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath()));
                }
                setStatus(trace, code("BOARD", String.valueOf(type), group, c, lon, lat) == 0 ? SEND_DONE : SEND_ERROR);
            } catch (IOException e) {
                setStatus(trace, SEND_ERROR);
            }
        }, "xim-board").start();
    }

    /** State of a file or board send (SEND_*), or -1 for an unknown trace. */
    public int sendStatus(String trace) {
        synchronized (sendStatus) {
            Integer s = sendStatus.get(trace);
            return s == null ? -1 : s;
        }
    }

    private void setStatus(String trace, int st) {
        synchronized (sendStatus) { sendStatus.put(trace, st); }
    }

    // ---------------------------------------------------------------- what arrives

    private void read(Socket s) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = XimLine.split(line);
                if ("=".equals(f[0])) {
                    if (Integer.parseInt(f[1]) == loginSeq) {   // reported before the pushes that follow it
                        int code = Integer.parseInt(f[2]);
                        listener.onLogin(code, code == 0 ? XimNode.read(f, 3) : null, code == 0 ? f[3 + XimNode.FIELDS] : null);
                        if (code != 0) connected = false;
                    }
                    synchronized (replies) {
                        replies.put(Integer.parseInt(f[1]), Arrays.copyOfRange(f, 2, f.length));
                        replies.notifyAll();
                    }
                    if (!connected) {   // a refused login: no session
                        s.close();
                        return;
                    }
                } else if ("!".equals(f[0])) {
                    try {
                        push(f);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException ignored) {
        }
        boolean mine;
        synchronized (this) { mine = sock == s; }
        if (mine) {
            connected = false;
            synchronized (replies) { replies.notifyAll(); }
            listener.onDisconnect();
        }
    }

    private void push(String[] f) throws RuntimeException {
        String ev = f[1];
        switch (ev) {
            case "FRIENDS": {
                int n = Integer.parseInt(f[2]);
                List<XimNode> l = new ArrayList<>();
                for (int i = 0; i < n; i++) l.add(XimNode.read(f, 3 + i * XimNode.FIELDS));
                listener.onFriends(l);
                break;
            }
            case "PRESENCE": listener.onPresence(XimNode.read(f, 2)); break;
            case "NEAR": listener.onNear(XimNode.read(f, 2)); break;
            case "NODE": listener.onNode(XimNode.read(f, 2)); break;
            case "SYS": listener.onSystem(Integer.parseInt(f[2]), XimNode.read(f, 3)); break;
            case "TEXT": {
                int at = 2 + XimNode.FIELDS;
                listener.onText(XimNode.read(f, 2), f[at], f[at + 2]);
                break;
            }
            case "FILE": {
                int at = 2 + XimNode.FIELDS;
                try {
                    tempDir.mkdirs();
                    File file = new File(tempDir, System.currentTimeMillis() + "_" + new File(f[at]).getName());
                    Files.write(file.toPath(), Base64.getDecoder().decode(f[at + 1]));
                    listener.onFile(XimNode.read(f, 2), file.getAbsolutePath(), f[at + 2]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "CALL": listener.onCall(f[2], f[3]); break;
            case "BOARD": listener.onBoard(f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9]); break;
            default: break;
        }
    }
}
