package talvevan.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.text.Spanned;
import android.text.style.ImageSpan;

/** Chat text (ChatView, MessageChatAdapter) shows each keyboard emoticon as its picture. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmileyParserTest {

    @Test
    public void eachEmoticonBecomesAPictureAndTheTextStays() {
        String smile = SmileyParser.mSmileyTexts[0];
        String heart = SmileyParser.mSmileyTexts[SmileyParser.mSmileyTexts.length - 1];
        String text = "你好" + smile + "明天见" + heart + smile;

        CharSequence shown = new SmileyParser().replace(text, RuntimeEnvironment.getApplication());

        assertEquals(text, shown.toString());
        ImageSpan[] spans = ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(3, spans.length);
        Spanned s = (Spanned) shown;
        assertEquals(2, s.getSpanStart(spans[0]));
        assertEquals(2 + smile.length(), s.getSpanEnd(spans[0]));
        assertEquals(0, ((Spanned) new SmileyParser().replace("没有表情", RuntimeEnvironment.getApplication()))
                .getSpans(0, 4, ImageSpan.class).length);
    }
}
