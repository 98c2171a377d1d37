// Stand-in for Cordova's CordovaPlugin: a plugin waiting for an activity result. No plugins exist here.
package org.apache.cordova;

import android.content.Intent;

public class CordovaPlugin {

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onReset() {
    }

    public void onDestroy() {
    }
}
