package talvevan.android;

import android.content.Context;

import java.io.IOException;

import xim.XimServer;

/**
 * Starts the stand-in servers (stubs/ xim.XimServer) on 127.0.0.1 and points the app at them through its settings:
 * the "edao" preferences {@code ip} (server host, read by MainApplication into UriConfig.url and by
 * XWDataCenter.getSystemInfo) and {@code xim_port} (message server port), and the JVM's HTTP proxy, so every
 * URL of the app, placeholder hosts and 127.0.0.1 alike, reaches the stand-in HTTP port, and the JVM's SOCKS proxy,
 * so a raw socket to a host name (the reachability check) reaches it too. For tests and LaunchApp.
 */
public final class XimTestServer {
    private XimTestServer() {}

    public static XimServer start(Context context) throws IOException {
        XimServer server = XimServer.startLocal();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.httpPort()));
        System.setProperty("http.nonProxyHosts", "");
        // raw sockets (XWServices' reachability check) through the SOCKS front; 127.* stays direct by default
        System.setProperty("socksProxyHost", "127.0.0.1");
        System.setProperty("socksProxyPort", String.valueOf(server.socksPort()));
        context.getSharedPreferences("edao", Context.MODE_PRIVATE).edit()
                .putString("ip", "127.0.0.1")
                .putInt("xim_port", server.imPort())
                .commit();
        return server;
    }
}
