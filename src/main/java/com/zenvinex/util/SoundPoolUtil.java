/*
 * Plays short raw sounds through one lazily created SoundPool with up to five voices on the music
 * stream, scaling playback to the current music volume.
 */
package com.zenvinex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPoolUtil {

    private static SoundPoolUtil instance;

    public static SoundPoolUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPoolUtil(context);
        }
        return instance;
    }

    private SoundPool soundPool;

    private SoundPoolUtil(Context context) {
        load(context);
    }

    public void load(Context context) {
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    }

    @SuppressLint("NewApi")
    public void play(Context context, final int raw_id, final int loop) {

        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume is the current music level divided by the maximum; for example, 6 of 15 gives
        // 0.4 on both channels.
        final float volume = streamVolumeCurrent / streamVolumeMax;
        // Loading is asynchronous, so playback starts in the load-complete listener. Each call
        // loads the resource again under a new sample id and replaces the listener, and loop is
        // passed straight to SoundPool.play.
        soundPool.load(context, raw_id, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                soundPool.play(sampleId, volume, volume, 1, loop, 1);
            }
        });

    }


}
