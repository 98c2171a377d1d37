package talvevan.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lzy.imagepicker.bean.ImageItem;
import com.zenvinex.act.MessageBoardAct;
import com.zenvinex.session.ChatInfo;
import com.zenvinex.session.SessionInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talvevan.android.AppHost;
import talvevan.android.util.ObjectIO;
import xim.XimClient;

import ydx.android.R;

/** The car club's board (MessageBoardAct) between the app and a second member on its own message-server client. */
@RunWith(RobolectricTestRunner.class)
public class MessageBoardTest {
    static final String ME = "13800000001", OTHER = "13800000002";
    AppHost host;
    XimClient other;
    final List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.server.register(ME, "pw1", "老王");
        host.server.register(OTHER, "pw2", "老李");
        MessageBoardAct.msgs.clear();
        host.login(ME, "pw1");
        other = AppHost.otherUser(host.server, OTHER, "pw2", heard);
        ChannelTest.until(other::isConnected);
    }

    @After
    public void tearDown() {
        other.close();
        host.server.stop();
    }

    Activity board() throws Exception {
        return host.start(new Intent(host.app, MessageBoardAct.class));
    }

    SessionInfo session() throws Exception {
        return (SessionInfo) ObjectIO.readObject(host.app.getFilesDir() + "/sessionInfo.dat");
    }

    @Test
    public void aTextSentThroughTheChatKeyboardReachesAnotherMember() throws Exception {
        Activity board = board();
        ((EditText) board.findViewById(R.id.et_chat)).setText("前面堵车了");
        board.findViewById(R.id.btn_send).performClick();
        ChannelTest.until(() -> heard.contains("board0:" + ME + ":前面堵车了"));
        assertTrue(heard.contains("board0:" + ME + ":前面堵车了"));
        assertEquals(1, ((ListView) board.findViewById(R.id.lv_friends)).getAdapter().getCount());
    }

    @Test
    public void aPickedPhotoIsCompressedAndArrivesAsAFilePost() throws Exception {
        File photo = new File(host.app.getCacheDir(), "road.jpg");
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            ImageIO.write(img, "jpg", out);
        }
        MessageBoardAct board = (MessageBoardAct) board();
        board.onMediaClick(1);   // the media panel's "图片"
        Intent pick = shadowOf(board).getNextStartedActivity();
        ImageItem item = new ImageItem();
        item.path = photo.getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        shadowOf(board).receiveResult(pick, 1004, new Intent().putExtra("extra_result_items", items).putExtra("isOrigin", false));
        ChannelTest.until(() -> heard.toString().contains("board1:"));
        String post = heard.get(heard.size() - 1);
        assertTrue(post, post.startsWith("board1:" + ME + ":") && post.endsWith(".jpg"));
        assertTrue(session().chats.get(0).getContent().startsWith("(:image)"));
    }

    @Test
    public void postsFromAnotherMemberAreListedSavedAndTheirVoiceNotesQueuedForPlaying() throws Exception {
        ListView list = (ListView) board().findViewById(R.id.lv_friends);
        other.sendBoard("t1", 0, "", "前方有测速", "116.40", "39.94");
        ChannelTest.until(() -> list.getAdapter().getCount() == 1);
        ChatInfo text = session().chats.get(0);
        assertEquals(OTHER, text.getId());
        assertEquals("老李", text.getSignName());
        assertEquals("前方有测速", text.getContent());

        File note = new File(host.app.getCacheDir(), "note.amr");
        try (FileOutputStream out = new FileOutputStream(note)) {
            out.write("#!AMR\n".getBytes());
        }
        other.sendBoard("t2", 1, "", note.getAbsolutePath(), "116.40", "39.94");
        ChannelTest.until(() -> list.getAdapter().getCount() == 2);
        ChatInfo voice = MessageBoardAct.msgs.get(MessageBoardAct.msgs.size() - 1);
        assertEquals("3", voice.getType());
        assertTrue(new File(voice.sSavePath).isFile());
        assertEquals(2, MessageBoardAct.msgs.size());
    }
}
