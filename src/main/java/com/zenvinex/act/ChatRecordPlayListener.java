/*
 * Callback run when speech for a chat message ends; it moves the ChatRecord playback queue
 * forward. For type "3" messages with both a file path and an extension, it then plays the audio
 * file and waits up to about 60 seconds for playback to end. After that it clears
 * ChatRecord.lLastPlayStart and calls ChatRecord.playMsg. Other message types go on to the next
 * message at once.
 */
package com.zenvinex.act;

import android.os.AsyncTask;

import com.zenvinex.session.ChatInfo;
import com.zenvinex.util.MediaPlayerUtil;
import com.zenvinex.util.SpeekStateListener;

import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.util.UriConfig;

class ChatRecordPlayListener implements SpeekStateListener {

    private final ChatInfo playInfo;
    private final String filePath;
    private final String ext;

    ChatRecordPlayListener(ChatInfo info, String filePath, String ext) {
        this.playInfo = info;
        this.filePath = filePath;
        this.ext = ext;
    }

    public void stop(boolean isError) {
        if (playInfo.getType().equalsIgnoreCase("3")) {
            if (filePath != null && ext != null) {
                new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        // At i = 0 playback is started on the UI thread through publishProgress,
                        // with no check yet. The first completion check comes after the second
                        // one-second sleep, so the earliest exit is about 2 seconds and the latest
                        // about 60.
                        for (int i = 0; i < 60; i++) {
                            try {
                                if (i == 0) {
                                    publishProgress("");
                                }
                                Thread.sleep(1000);
                                if (i != 0) {
                                    // For .xwx files, playback counts as done when the playthread
                                    // exists and its iRunFlag is 0; for other files, when
                                    // MediaPlayerUtil reports that nothing is playing.
                                    if (ext.equalsIgnoreCase(".xwx") ? XWDataCenter.xwDC.playthread != null && XWDataCenter.xwDC.playthread.iRunFlag == 0 : !MediaPlayerUtil.bIsMediaPlaying()) {
                                        break;
                                    }
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(Object[] values) {
                        //播放语音
                        if (ext.equalsIgnoreCase(".xwx")) {
                            // The .xwx path is built from the save path, the data center's cid and
                            // the absolute hash code of the message URL; filePath is not used
                            // here.
                            XWDataCenter.xwDC.XWPlayWeiXinAudioFile(UriConfig.getSavePath() + "/voice/" + XWDataCenter.xwDC.cid + "/" + Math.abs(playInfo.getUrl().hashCode()) + ".xwx");
                        } else {
                            MediaPlayerUtil.play(MainApplication.getInstance(), filePath, null, false);
                        }
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // Runs on the UI thread after waiting, then plays the next queued message.
                        ChatRecord.lLastPlayStart = 0;
                        ChatRecord.playMsg();
                    }

                }.execute("");
            } else {
                // Only resets the start time; playMsg is not called on this path.
                ChatRecord.lLastPlayStart = 0;
            }
        } else {
            ChatRecord.lLastPlayStart = 0;
            ChatRecord.playMsg();
        }
    }

    public void start() {
    }
}
