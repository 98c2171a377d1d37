package talvevan.android.view;

import android.app.Activity;

/**
 * 头像用的选择图片框（个人信息界面持有的类型）。
 */
public class CropImgChosDialog extends ImgChosDialog {

    public CropImgChosDialog(Activity activity, int theme, String path, int cameraCode, int albumCode, int albumKitkatCode) {
        super(activity, theme, path, cameraCode, albumCode, albumKitkatCode);
    }
}
