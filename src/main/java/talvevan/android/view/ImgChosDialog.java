package talvevan.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

import ydx.android.R;

/**
 * 选择图片：拍照或从相册选择，图片存到 SAVE_PATH；结果由调用界面的onActivityResult按请求码处理
 * （拍照 cameraCode，相册 albumCode，Android 4.4起的相册 albumKitkatCode）。
 */
public class ImgChosDialog extends Dialog implements View.OnClickListener {
    public static String SAVE_PATH;

    private final Activity activity;
    private final int cameraCode;
    private final int albumCode;
    private final int albumKitkatCode;

    public ImgChosDialog(Activity activity, int theme, String path, int cameraCode, int albumCode, int albumKitkatCode) {
        super(activity, theme);
        this.activity = activity;
        this.cameraCode = cameraCode;
        this.albumCode = albumCode;
        this.albumKitkatCode = albumKitkatCode;
        SAVE_PATH = path;
        setContentView(R.layout.dialog_img_chos);
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_album).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        window.setGravity(Gravity.BOTTOM);
    }

    public static void setPicPath(String path) {
        SAVE_PATH = path;
    }

    public static String getPicPath() {
        return SAVE_PATH;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        int id = v.getId();
        if (id == R.id.btn_camera) {
            try {
                File out = new File(SAVE_PATH);
                if (out.getParentFile() != null) {
                    out.getParentFile().mkdirs();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
                activity.startActivityForResult(intent, cameraCode);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (id == R.id.btn_album) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                activity.startActivityForResult(intent, albumKitkatCode);
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(intent, albumCode);
            }
        }
    }
}
