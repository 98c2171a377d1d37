package com.zenvinex.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** A new SMS reaches the handler (Register's sign-up, MainApplication) as a MessageItem. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmsReceiverTest {

    /** The phone's SMS store (content://sms), holding one received message. */
    public static class SmsStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{7, 1, "10690000", "账号13800000000,密码123456.", 1700000000000L, 3, 0, 0});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aNewSmsIsHandedOnAsAMessageItem() {
        Robolectric.buildContentProvider(SmsStore.class).create("sms");
        final List<Object> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message msg) { got.add(msg.obj); }
        };

        SmsReceiver receiver = new SmsReceiver(RuntimeEnvironment.getApplication().getContentResolver(), handler);
        receiver.onChange(false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, got.size());
        MessageItem item = (MessageItem) got.get(0);
        assertEquals(7, item.getId());
        assertEquals("10690000", item.getPhone());
        assertEquals("账号13800000000,密码123456.", item.getBody());
    }
}
