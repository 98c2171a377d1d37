// Stand-in for the WeChat SDK's WXMediaMessage: title, description and thumbnail of a shared object.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;

    public String description;

    public WXMediaMessage(IMediaObject object) {
    }

    public final void setThumbImage(Bitmap bitmap) {
    }
}
