package talvevan.android.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;

import java.io.File;

/**
 * 网页界面（WebUI、WsqUI）的WebChromeClient：网页要上传文件时打开选择器（相册/文件或拍照），
 * 结果由界面的onActivityResult交回 getUploadMessage()/getNewUploadMessage()；拍照存到 mCameraFilePath。
 */
public class JCordovaChromeClient extends CordovaChromeClient {
    public static int FILECHOOSER_REQUETCODE = 5173;
    public static String mCameraFilePath;

    private final CordovaInterface cordova;
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mNewUploadMessage;

    public JCordovaChromeClient(CordovaInterface cordova) {
        super(cordova);
        this.cordova = cordova;
    }

    // Android 3.0 以下
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    // Android 3.0 至 4.0
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg, acceptType, null);
    }

    // Android 4.1 至 4.4
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mUploadMessage = uploadMsg;
        ((Activity) cordova).startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_REQUETCODE);
    }

    // Android 5.0 起
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        mNewUploadMessage = filePathCallback;
        ((Activity) cordova).startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_REQUETCODE);
        return true;
    }

    /** 选择文件的Intent：文件/相册，另可拍照（照片存到 mCameraFilePath） */
    public Intent createDefaultOpenableIntent() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{createCameraIntent()});
        chooser.putExtra(Intent.EXTRA_TITLE, "选择图片");
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    private Intent createCameraIntent() {
        File cameraDataDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "browser-photos");
        cameraDataDir.mkdirs();
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }

    public ValueCallback<Uri> getUploadMessage() {
        return mUploadMessage;
    }

    public ValueCallback<Uri[]> getNewUploadMessage() {
        return mNewUploadMessage;
    }

    public void setmUploadMessage(ValueCallback<Uri> uploadMessage) {
        mUploadMessage = uploadMessage;
    }

    public void setmNewUploadMessage(ValueCallback<Uri[]> newUploadMessage) {
        mNewUploadMessage = newUploadMessage;
    }
}
