/*
 * Loads a fixed set of short effects into a SoundPool and plays them, under a singleton that needs
 * init or initIfNeeded before playSound does anything. init discards any previous pool, stores the
 * context and AudioManager, and loadSounds fills soundIds with one pool id per effect. playSound
 * maps an array index to that id. release stops the last stream and hands the pool to a background
 * thread to be released.
 */
package com.obbevel.common.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import com.obbevel.common.GameContext;

public class SoundPlayer {
	
	private SoundPool soundPool;
	
	private int[] soundIds;
	
	AudioManager audioManager;
	
	private GameContext context;  
	
	private static final SoundPlayer instance = new SoundPlayer();

	/**
	 * Holds only the most recent stream returned by playSound, so init and release stop that
	 * stream and no earlier ones.
	 */
	int lastStreamId = -1;
	
	private SoundPlayer() {}
	
	public final void playOnce(int soundId)  {
		playSound(soundId, false);
	}

    public final void playSound(int soundId, boolean looping){
    	if (isSoundEnabled()){
			try {
				    // SoundPool takes a repeat count, where -1 repeats until the stream is stopped.
				    int loop = looping?-1:0;        
			        float streamVolume = (float)audioManager
			        .getStreamVolume(AudioManager.STREAM_MUSIC);
			        float streamMaxVolume = (float)audioManager
			        .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			        // Scales by the music stream level; for example, level 5 of a maximum 15 plays
			        // at about 0.33 on both channels.
			        streamVolume = streamVolume/streamMaxVolume;
			        lastStreamId = soundPool.play(soundIds[soundId], 
			        		streamVolume, streamVolume, 1, 
			        		loop, 1f);
			} catch (Exception e) {				
			}
    	}
    }
    
    public boolean isSoundEnabled(){
    	// The null checks come before the preference read, so calls made before init return false
    	// without touching context.
    	return audioManager!=null && soundPool!=null && soundIds!=null && 
    			audioManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL && 
    			PreferenceManager.getDefaultSharedPreferences(context.getContext()).
    			getBoolean("obbevel.game.canSound", true);
    }
    
    public boolean isSoundAudible(){
    	// Same as isSoundEnabled but without the sound preference.
    	return audioManager!=null && soundPool!=null && soundIds!=null && 
    			audioManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL;
    }
    
	public void init(GameContext context) {
		if (soundPool!=null){
			if (lastStreamId!=-1){ 
				soundPool.stop(lastStreamId);
			}
			soundPool.release();
			soundPool = null;
		}
    	this.context = context;
    	audioManager = (AudioManager) context.getContext().getSystemService(Context.AUDIO_SERVICE);
    	loadSounds();
    }
	
	public void initIfNeeded(GameContext context) {
		if (soundPool == null || audioManager == null || context == null) {
			init(context);
		}
	}
	
	public void loadSounds(){
	    try {
			// At most 4 streams play at once, on the music stream.
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
			
			// playSound takes these array indexes, not SoundId ordinals: slots 0 to 8 follow the
			// enum order, while 9 to 12 hold SOUND_GO, SOUND_GO3, SOUND_CLICK and SOUND_EAT_ALL.
			soundIds = new int[13];
			soundIds[0] = soundPool.load(context.getContext(),
			     context.getSoundResId(SoundId.SOUND_STARTUP), 1);
			
			soundIds[1] = soundPool.load(context.getContext(),
					context.getSoundResId(SoundId.SOUND_BLOW_ELEM), 1);
			
			soundIds[2] = soundPool.load(context.getContext(),
					context.getSoundResId(SoundId.SOUND_APPEAR_NEW), 1);
			
			soundIds[3] = soundPool.load(context.getContext(),
					context.getSoundResId(SoundId.SOUND_WIN), 1);
			
			soundIds[4] = soundPool.load(context.getContext(),
					context.getSoundResId(SoundId.SOUND_GAME_OVER), 1);
			
			soundIds[5] = soundPool.load(context.getContext(),
					context.getSoundResId(SoundId.SOUND_BALOON_SWASH), 1);
			
			soundIds[6] = soundPool.load(context.getContext(),
					context.getSoundResId(SoundId.SOUND_BALOON_POPUP), 1);
			
			soundIds[7] = soundPool.load(context.getContext(),
					context.getSoundResId(SoundId.SOUND_EAT_DOT), 1);
			
			soundIds[8] = soundPool.load(context.getContext(),
					context.getSoundResId(SoundId.SOUND_EAT_CHARACTER), 1);
			
			soundIds[9] = soundPool.load(context.getContext(),
					context.getSoundResId(SoundId.SOUND_GO), 1);
			
			soundIds[10] = soundPool.load(context.getContext(),
					context.getSoundResId(SoundId.SOUND_GO3), 1);
			
			soundIds[11] = soundPool.load(context.getContext(),
					context.getSoundResId(SoundId.SOUND_CLICK), 1);
           
			
			soundIds[12] = soundPool.load(context.getContext(),
					context.getSoundResId(SoundId.SOUND_EAT_ALL), 1);
		} catch (Exception e) {
		}
	}
	
	public static SoundPlayer getInstance(){
		return instance;
	}

	public void release() {
		if (soundPool != null) {
			try {
				if (lastStreamId != -1) { 
					soundPool.stop(lastStreamId);
				}
				// Release the pool on a background thread.
				final SoundPool poolToRelease = soundPool;
				Thread releaseThread = new Thread() {
					@Override
					public void run() {
						try {
							poolToRelease.release();
						} catch (Exception e) {				
						}
					}			
				};
				releaseThread.start();
			} catch (Exception e) {				
			}
			// Cleared at once, so isSoundEnabled turns false while the old pool may still be
			// releasing on its thread.
			soundPool = null;
		}		
	}	
}
