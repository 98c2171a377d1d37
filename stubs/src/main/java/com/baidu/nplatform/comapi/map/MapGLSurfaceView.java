// Stand-in for the Baidu Navi SDK's MapGLSurfaceView (old API): the navigation map's view; draws nothing.
package com.baidu.nplatform.comapi.map;

import android.content.Context;
import android.view.View;

public class MapGLSurfaceView extends View {
    public MapGLSurfaceView(Context context) {
        super(context);
    }
}
