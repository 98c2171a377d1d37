// Stand-in for the Baidu Map SDK's Text overlay: a text label at a position (kept, not drawn).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Text extends Overlay {
    String mText;
    LatLng mPosition;
    int mFontSize;
    int mAlignX;
    int mAlignY;

    Text() {
    }
}
