package talvevan.android.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import ydx.android.R;

/** The merchant form gets its photos back by these request codes, into the path it set. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImgChosDialogTest {

    /** The device's media store: a camera intent's file:// output is scanned into a content uri for it. */
    public static class MediaStoreProvider extends ContentProvider {
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void cameraWritesToThePicPathAndTheAlbumAnswersOnItsOwnCode() {
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(media);
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        String path = new File(act.getFilesDir(), "biz/photo.jpg").getAbsolutePath();
        ImgChosDialog dialog = new ImgChosDialog(act, android.R.style.Theme_Dialog, "/none.jpg", 10, 20, 50);
        ImgChosDialog.setPicPath(path);
        ShadowActivity shadow = shadowOf(act);

        dialog.show();
        dialog.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(10, camera.requestCode);
        assertEquals(path, MediaStoreProvider.scanned); // the photo goes to the path the form set
        assertEquals(path, ImgChosDialog.getPicPath());

        dialog.show();
        dialog.findViewById(R.id.btn_album).performClick();
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        assertEquals("image/*", album.intent.getType());
        assertEquals(50, album.requestCode);
    }
}
