package com.zenvinex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import talvevan.android.act.MainApplication;

/**
 * The voice dialogs: what the recognizer heard reaches the caller's listener (message 27), a finished utterance
 * chains into the listener's stop(false) (message 26), stop() ends it with stop(true).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpeechUtilTest {
    private final List<String> log = new ArrayList<>();

    /** This test's application is a plain one: no MainApplication left over from an earlier test in this JVM. */
    @Before
    public void noLeftOverMainApplication() {
        ReflectionHelpers.setStaticField(MainApplication.class, "instance", null);
    }

    @Test
    public void spokenPhraseReachesTheListenerAndFailuresComeBackEmpty() {
        SpeechRecogUtil recog = SpeechRecogUtil.getInstance(RuntimeEnvironment.getApplication());
        recog.recog(datas -> log.add("heard " + datas));
        shadowOf(Looper.getMainLooper()).idle();
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList("打电话给张三", "打电话给张山")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("heard [打电话给张三, 打电话给张山]"), log);

        recog.recog(datas -> log.add("failed " + datas));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        recog.recog(datas -> log.add("stopped " + datas));
        recog.stopAudio();
        recog.recog(datas -> log.add("cleared " + datas));
        recog.clearListener();
        recog.stopAudio();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("heard [打电话给张三, 打电话给张山]", "failed []", "stopped []"), log);
    }

    @Test
    public void finishedUtteranceChainsIntoStopFalseAndStopEndsWithError() {
        SpeekUtil speek = SpeekUtil.getInstance(RuntimeEnvironment.getApplication());
        speek.play("主人我是小e,请问有何吩咐?", listener("1"));
        assertTrue(speek.isSpeaking());
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("主人我是小e,请问有何吩咐?", tts.getLastSpokenText());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("start 1", "stop 1 false"), log);
        assertFalse(speek.isSpeaking());

        speek.play("没有网络", listener("2"));
        speek.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("start 1", "stop 1 false", "stop 2 true"), log);
        assertEquals(TextToSpeech.QUEUE_FLUSH, tts.getQueueMode());
    }

    private SpeekStateListener listener(final String name) {
        return new SpeekStateListener() {
            public void start() {
                log.add("start " + name);
            }

            public void stop(boolean isError) {
                log.add("stop " + name + " " + isError);
            }
        };
    }
}
