package cn.ralsavik.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.ralsavik.keyboard.media.MediaBean;

/** The board chat's input bar (MessageBoardAct): send, media buttons, emoticons, hold-to-talk. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatKeyboardLayoutTest {

    private Activity act;
    private ChatKeyboardLayout kb;
    private final List<String> sent = new ArrayList<>();
    private final List<ChatKeyboardLayout.RecordingAction> actions = new ArrayList<>();
    private final List<Integer> media = new ArrayList<>();

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        kb = new ChatKeyboardLayout(act);
        act.setContentView(kb);
        kb.setOnKeyBoardBarListener(new ChatKeyboardLayout.OnChatKeyBoardListener() {
            public void onRecordingAction(ChatKeyboardLayout.RecordingAction action) {
                actions.add(action);
            }

            public void onSendBtnClick(String msg) {
                sent.add(msg);
            }

            public void onUserDefEmoticonClicked(String tag, String uri) {
            }
        });
    }

    @Test
    public void sendHandsTheTypedTextToTheListener() {
        View send = kb.findViewById(R.id.btn_send);
        assertEquals(View.GONE, send.getVisibility());
        ((EditText) kb.findViewById(R.id.et_chat)).setText("前方堵车，绕行");
        assertEquals(View.VISIBLE, send.getVisibility());

        send.performClick();
        assertEquals(Arrays.asList("前方堵车，绕行"), sent);

        kb.clearInputArea();
        assertEquals("", ((EditText) kb.findViewById(R.id.et_chat)).getText().toString());
        assertEquals(View.GONE, send.getVisibility());
    }

    @Test
    public void mediaButtonReachesItsListener() {
        MediaBean.MediaListener l = id -> media.add(id);
        ArrayList<MediaBean> beans = new ArrayList<>();
        beans.add(new MediaBean(1, R.drawable.icon_photo, "图片", l));
        beans.add(new MediaBean(2, R.drawable.icon_camera, "位置", l));
        kb.showMedias(beans);

        kb.findViewById(R.id.btn_multimedia).performClick();
        assertEquals(View.VISIBLE, kb.findViewById(R.id.ly_foot_func).getVisibility());
        GridView grid = kb.findViewById(R.id.media_grid);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList(2), media);

        kb.hideBottomPop();
        assertEquals(View.GONE, kb.findViewById(R.id.ly_foot_func).getVisibility());
    }

    @Test
    public void emoticonInsertsItsTextAtTheCursor() {
        ChatKeyboardLayout.initEmoticonsDB(act, true, new ArrayList<EmoticonEntity>(), new String[] { "[微笑]" });
        assertTrue(ChatKeyboardLayout.isEmoticonInitSuccess(act));
        kb.showEmoticons();
        EditText et = kb.findViewById(R.id.et_chat);
        et.setText("你好");
        et.setSelection(1);

        kb.findViewById(R.id.btn_face).performClick();
        GridView grid = kb.findViewById(R.id.emoticon_page_view);
        int last = grid.getAdapter().getCount() - 1; // the emoji (by code point) first, then the app's smiley texts
        grid.performItemClick(null, last, last);
        grid.performItemClick(null, 0, 0);

        assertEquals("你[微笑]" + new String(Character.toChars(0x2600)) + "好", et.getText().toString());
    }

    @Test
    public void holdingTheVoiceButtonReportsTheRecordingActions() {
        kb.findViewById(R.id.btn_voice_or_text).performClick();
        View bar = kb.findViewById(R.id.bar_recording);
        assertEquals(View.VISIBLE, bar.getVisibility());

        touch(bar, MotionEvent.ACTION_DOWN, 10);
        touch(bar, MotionEvent.ACTION_UP, 10);
        touch(bar, MotionEvent.ACTION_DOWN, 10);
        touch(bar, MotionEvent.ACTION_MOVE, -80);
        touch(bar, MotionEvent.ACTION_UP, -80);

        assertEquals(Arrays.asList(ChatKeyboardLayout.RecordingAction.START, ChatKeyboardLayout.RecordingAction.COMPLETE,
                ChatKeyboardLayout.RecordingAction.START, ChatKeyboardLayout.RecordingAction.WILLCANCEL,
                ChatKeyboardLayout.RecordingAction.CANCELED), actions);
    }

    @Test
    public void pinnedIdsAreTheIdsTheResourceTableServes() throws Exception {
        Resources res = act.getResources();
        int checked = 0;
        for (Class<?> type : R.class.getClasses()) {
            if (type == R.styleable.class)
                continue;
            for (Field f : type.getFields()) {
                int id = res.getIdentifier(f.getName(), type.getSimpleName(), act.getPackageName());
                assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), id);
                checked++;
            }
        }
        assertTrue(checked > 150);
    }

    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, 10, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
