// Stand-in for the Baidu Map SDK's BitmapDescriptor: keeps the icon's source (a resource id, a bitmap or a view);
// nothing is drawn.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

public final class BitmapDescriptor {
    final int mResId;
    final Bitmap mBitmap;
    final View mView;

    BitmapDescriptor(int resId, Bitmap bitmap, View view) {
        mResId = resId;
        mBitmap = bitmap;
        mView = view;
    }
}
