// Stand-in for Cordova's CordovaChromeClient (3.x): a WebChromeClient bound to its CordovaInterface; the file
// chooser of a page's upload field asks the host activity for a file, as Cordova's does.
package org.apache.cordova;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public class CordovaChromeClient extends WebChromeClient {

    public static final int FILECHOOSER_RESULTCODE = 5173;

    protected final CordovaInterface cordova;

    protected CordovaWebView appView;

    protected ValueCallback<Uri> mUploadMessage;

    public CordovaChromeClient(CordovaInterface cordova) {
        this.cordova = cordova;
    }

    public void setWebView(CordovaWebView view) {
        this.appView = view;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "*/*");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg, acceptType, null);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mUploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        cordova.getActivity().startActivityForResult(Intent.createChooser(intent, "File Browser"),
                FILECHOOSER_RESULTCODE);
    }
}
