/*
 * Decides whether the active connection needs an HTTP proxy. It returns a NetType carrying the
 * system default proxy host and port only when the active network is mobile and the default proxy
 * host is non-empty. Wi-Fi, other network types, no active network, or no proxy all give null.
 */
package talvevan.android.lbs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

class NetworkControl {

    public static NetType getNetType(Context context) {
        NetType lnetworkType = null;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo netWorkInfo = connectivity.getActiveNetworkInfo();
            if (netWorkInfo != null) {
                String typeName = netWorkInfo.getTypeName();

                // Wi-Fi takes no action here, so the result stays null and no proxy is applied.
                if (typeName.equalsIgnoreCase("WIFI")) {
                } else if (typeName.equalsIgnoreCase("MOBILE")) {
                	String proxyHost = Proxy.getDefaultHost();
                	if(proxyHost != null && !proxyHost.equals(""))
                	{
                		lnetworkType = new NetType();
                		lnetworkType.setProxy(proxyHost);
                		lnetworkType.setPort(Proxy.getDefaultPort());
                		lnetworkType.setWap(true);
                	}
                }
            }
        }
        return lnetworkType;
    }
}
