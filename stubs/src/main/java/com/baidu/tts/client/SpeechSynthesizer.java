// Stand-in for Baidu TTS's SpeechSynthesizer: only the speaker parameter name the app passes to its own TTS.
package com.baidu.tts.client;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "speaker";
}
