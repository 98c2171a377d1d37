/*
 * A horizontal row holding an icon and a seek bar that sets the voice-call stream volume. On
 * construction, the bar's range and position are read from the system AudioManager, and any
 * existing player's track gets a stereo gain taken from the stored volume. When the user releases
 * the bar, the new level goes to the voice-call stream (only if a track exists), is passed to
 * updateSystemInfoVs, and is copied into sysInfo.
 */
package talvevan.android;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class FriendAudioDisplay extends LinearLayout
{
	public Context context;
	public XWDataCenter xwDC;

	private SeekBar skbVolume;
	private ImageView play_volume;

	public FriendAudioDisplay(Context context,
			XWDataCenter dc)
	{
		super(context);
		this.context = context;
		this.xwDC = dc;
		skbVolume = new SeekBar(context);
		play_volume = new ImageView(context);
		play_volume.setPadding(50, 0, 0, 0);
		// Any failure here is swallowed, so the bar keeps SeekBar's default range and position.
		try
		{
			AudioManager mAudioManager = (AudioManager)xwDC.xwApp.getSystemService(Context.AUDIO_SERVICE);
			skbVolume.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
			skbVolume.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
			Log.v("XIM", "FriendAudioDisplay getAudio_volume:"+xwDC.sysInfo.getAudio_volume());
		}
		catch (Exception e)
		{
		}
		skbVolume.setPadding(5, 0, 50, 0);
		this.addView(play_volume);
		this.addView(skbVolume);
		if (xwDC.audioPlay != null)
		{
			// The float cast avoids integer division: a stored volume of 3 with a max of 5 gives a
			// gain of 0.6.
			float fVolume = (float)xwDC.sysInfo.getAudio_volume()/skbVolume.getMax();
			xwDC.audioPlay.audioTrack.setStereoVolume(fVolume, fVolume);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
    			LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
		skbVolume.setLayoutParams(params);
		skbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (xwDC.audioPlay != null&&xwDC.audioPlay.audioTrack!=null)
				{
					try
					{
						AudioManager mAudioManager = (AudioManager)xwDC.xwApp.getSystemService(Context.AUDIO_SERVICE);
						// The flag value 4 is AudioManager.FLAG_PLAY_SOUND, which plays a feedback
						// tone at the new level.
						mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, seekBar.getProgress(), 4);
					}
					catch (Exception e)
					{
					}
				}
				// This runs whether or not a track exists, and it passes the current
				// record_save_days back unchanged.
				xwDC.updateSystemInfoVs(seekBar.getProgress(), xwDC.sysInfo.getRecord_save_days());
				xwDC.sysInfo.setAudio_volume(seekBar.getProgress());
				Log.v("XIM", "FriendAudioDisplay xwDC.sysInfo.setAudio_volume:"+xwDC.sysInfo.getAudio_volume());
			}
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				
			}
		});
		this.setLayoutParams(new LinearLayout.LayoutParams(
    			LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.setOrientation(LinearLayout.HORIZONTAL);
	}
}
