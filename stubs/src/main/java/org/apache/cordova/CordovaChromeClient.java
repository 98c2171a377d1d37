// Stand-in for Cordova's CordovaChromeClient (3.x): a WebChromeClient bound to its CordovaInterface.
// The app's JCordovaChromeClient does the file chooser itself.
package org.apache.cordova;

import android.webkit.WebChromeClient;

public class CordovaChromeClient extends WebChromeClient {

    protected final CordovaInterface cordova;

    public CordovaChromeClient(CordovaInterface cordova) {
        this.cordova = cordova;
    }

    public void setWebView(CordovaWebView view) {
    }
}
