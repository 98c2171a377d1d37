// Stand-in for zbar's CaptureActivity (the camera QR scanner). There is no camera here: it closes at once and
// scans nothing.
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
