/*
 * Plays one sound at a time through a single static MediaPlayer, from either a raw resource or a
 * file path, and stops it on demand. Every method synchronizes on the class. Each play stops the
 * wake listener, releases any previous player through stop(), and routes audio to the speaker
 * before starting. The caller's completion listener runs before the player is released, and it is
 * also called with a null player when nothing can be played.
 */
package com.zenvinex.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.util.Log;

import talvevan.android.act.MainApplication;

public class MediaPlayerUtil {

    /**
     * Holds the current player or null; the play methods replace it and stop() releases and clears
     * it. After a natural completion the player is already released, but this field still refers
     * to it until the next stop().
     */
    static MediaPlayer mMediaPlayer = null;

    /**
     * Returns false when there is no player or when isPlaying throws, for example on a player that
     * has already been released.
     */
    public synchronized static boolean bIsMediaPlaying() {
        boolean bPlaying = false;
        try {
            if (mMediaPlayer != null) {
                bPlaying = mMediaPlayer.isPlaying();
            }
        } catch (Exception e) {
        }

        return bPlaying;
    }

    public synchronized static void play(Context context, int raw_id, final OnCompletionListener mOnCompletionListener, boolean isLooping) {
        WakeUtil.getInstance().stopListener();

        // During a call nothing is played; the completion listener is invoked at once with null so
        // the caller's flow still continues.
        if (MainApplication.getInstance().bIsCalling()) {
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(null);
            }
        } else {

            stop();

            try {
                MainApplication.getInstance().adjustSpeakerOut();
            } catch (Exception e) {
            }

            try {
                // create returns null on failure, and the resulting exception is caught and logged
                // here; on this path the completion listener is not called.
                mMediaPlayer = MediaPlayer.create(context, raw_id);
                mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.e("MediaPlayerUtil", "onCompletion");
                        if (mOnCompletionListener != null) {
                            mOnCompletionListener.onCompletion(mp);
                        }

                        try {
                            mp.release();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                mMediaPlayer.setLooping(isLooping);
                mMediaPlayer.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public synchronized static void play(Context context, String sFilePath, final OnCompletionListener mOnCompletionListener, boolean isLooping) {
        WakeUtil.getInstance().stopListener();

        stop();

        try {
            MainApplication.getInstance().adjustSpeakerOut();
        } catch (Exception e) {
        }

        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(sFilePath);
            // prepare() blocks until the file is ready; a failure in setDataSource or prepare
            // jumps to the catch, which releases the player and reports completion with null.
            mMediaPlayer.prepare();
            mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.e("MediaPlayerUtil", "onCompletion");
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(mp);
                    }

                    try {
                        mp.release();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            mMediaPlayer.setLooping(isLooping);
            mMediaPlayer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            stop();
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(null);
            }
        }
    }

    public synchronized static void stop() {
        try {
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.stop();
                } catch (Exception e) {
                }

                try {
                    mMediaPlayer.release();
                } catch (Exception e) {
                }

                mMediaPlayer = null;
            }
        } catch (Exception e) {
        }
    }

}
