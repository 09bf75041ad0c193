/*
 * Vibrates the device for short feedback when the ringer is not silent and a vibration preference
 * allows it. init must run first, since the checks use the AudioManager and context it sets.
 */
package com.obbevel.common.vibration;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.obbevel.common.ActivityHolder;

public class VibrationHelper {

	private Vibrator vibrator;
	
	AudioManager audioManager;
	
	private static final VibrationHelper instance = new VibrationHelper();
	
	private ActivityHolder context;
	
	private VibrationHelper() {}
	
	public static VibrationHelper getInstance(){
		return instance;
	}
	
	public final void vibrateBriefly(){
		// A fixed 40 ms pulse, subject to the same checks as vibrate.
		vibrate(40);
	}
	
	public final void vibrate(int millis){
		if (canVibrate()){
			try {
				vibrator.vibrate(millis);
			} catch (Exception e) {
			}
		}
	}
	
	public boolean canVibrate() {
		// Normal and vibrate ringer modes both allow vibration, and the preference defaults to
		// true when it has never been saved.
		return audioManager.getRingerMode()!=AudioManager.RINGER_MODE_SILENT && 
		PreferenceManager.getDefaultSharedPreferences(context.getContext()).getBoolean("obbevel.game.canVibrate", true);
	}
	
	public boolean isRingerOn(){
		return audioManager.getRingerMode()!=AudioManager.RINGER_MODE_SILENT;
	}
	
    public void init(ActivityHolder context) {
		this.context = context;
		audioManager = (AudioManager) context.getContext().getSystemService(Context.AUDIO_SERVICE);
		vibrator = (Vibrator) context.getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }
}
