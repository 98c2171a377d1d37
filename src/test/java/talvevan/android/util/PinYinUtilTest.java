package talvevan.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The voice confirmations (CallAct, SmsAct, SemanticsUtil) decide on the pinyin of what was heard. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PinYinUtilTest {

    private static ArrayList<String> heard(String... texts) {
        return new ArrayList<>(Arrays.asList(texts));
    }

    @Test
    public void aYesIsTakenAndANoWinsOverIt() {
        assertTrue(PinYinUtil.contrastTo4(heard("好的")));
        assertTrue(PinYinUtil.contrastTo4(heard("确定")));
        assertFalse(PinYinUtil.contrastTo4(heard("不要")));
        assertFalse(PinYinUtil.contrastTo4(heard("不好")));
        assertFalse(PinYinUtil.contrastTo4(heard("天气")));
    }

    @Test
    public void digitsSpokenAsWordsMatchTheirChoice() {
        assertTrue(PinYinUtil.contrastToPinYin(heard("第三个"), new String[]{"3", "san", "shan"}));
        assertTrue(PinYinUtil.contrastToPinYin(heard("二"), new String[]{"2", "er", "o"}));
        assertFalse(PinYinUtil.contrastToPinYin(heard("五"), new String[]{"1", "yi"}));
        assertFalse(PinYinUtil.contrastToPinYin(null, new String[]{"1", "yi"}));
    }

    @Test
    public void contactsAreFiledUnderTheirFirstLetter() {
        assertEquals("Z", PinYinUtil.getFirstLetter("张三").substring(0, 1).toUpperCase());
    }
}
