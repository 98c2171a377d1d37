// Stand-in for the Baidu Map SDK's TextOptions: the text, alignment, position, font size and extra info of a Text.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class TextOptions extends OverlayOptions {
    private String mText;
    private int mAlignX;
    private int mAlignY;
    private LatLng mPosition;
    private int mFontSize;
    private Bundle mExtraInfo;

    public TextOptions text(String text) {
        mText = text;
        return this;
    }

    public TextOptions align(int alignX, int alignY) {
        mAlignX = alignX;
        mAlignY = alignY;
        return this;
    }

    public TextOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        mFontSize = fontSize;
        return this;
    }

    public TextOptions extraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
        return this;
    }

    @Override
    Overlay createOverlay() {
        Text text = new Text();
        text.mText = mText;
        text.mAlignX = mAlignX;
        text.mAlignY = mAlignY;
        text.mPosition = mPosition;
        text.mFontSize = mFontSize;
        text.mExtraInfo = mExtraInfo;
        return text;
    }
}
