/*
 * Plays one looping background track through a MediaPlayer kept in the static player field, under
 * a singleton that needs init before its preference lookups can run. The start methods create the
 * player from a raw resource id and set its volume, while stopMusic, releasePlayer and stopIfMuted
 * release it and reset it to null. isMusicEnabled decides whether music may sound, from the music
 * stream volume, the ringer mode and two preferences.
 */
package com.obbevel.common.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import com.obbevel.common.GameContext;

public class MusicPlayer {
    
    private static MediaPlayer player = null;
    
    AudioManager audioManager;  
    
    /**
     * -1 means no track has been chosen yet, and startMusic does nothing while it holds -1.
     */
    int musicResId = -1;
    
    int pendingResId = -1;
    
    private GameContext context;  
    
    private static final MusicPlayer instance = new MusicPlayer();
    
    private MusicPlayer() {}
    
    public static MusicPlayer getInstance() {
    	return instance;
    }
    
    public void init(GameContext context, int musicResId){
    	this.context = context;
    	this.musicResId = musicResId;
        audioManager = (AudioManager) context.getContext().getSystemService(Context.AUDIO_SERVICE);
    }
    
	public void setMusicAndPlay(int musicResId) {
	    this.musicResId = musicResId;
	    startMusic();
	}
	
    public void startMusic() {
        // If it is already playing, don't restart it.
        if ((!isMusicEnabled() ||
        		audioManager == null // we're still initializing sounds, just don't play
        		|| player == null || !player.isPlaying()) && musicResId != -1) {
            // Reached when a track is set and either music is disabled or nothing is playing; a
            // track already playing with music enabled is left alone, while a player found with
            // music disabled is stopped and released here.
            stopMusic();
            // Start playing music, if it is enabled.
            if (isMusicEnabled() && context != null) {
            	 player = MediaPlayer.create(context.getContext(), musicResId);
	            if (player != null) {
	                try {
	                    player.setLooping(true);
	                    // The volume preference is a percentage, so the default 20 gives 0.2 on
	                    // both channels.
	                    player.setVolume(((float)getMusicVolume() / 100f), ((float)getMusicVolume() / 100f));
	                    player.start();
	                } catch (Exception e) {                    
	                }
	            }
            }
        }
    }
    
    public boolean isMusicEnabled() {
        // init assigns audioManager after context, so checking it first makes the short-circuit
        // skip the preference reads before init; a zero stream volume or a silent or vibrate
        // ringer also disables music.
        return audioManager != null && 
        		audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0 && 
        		audioManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL
        		&& getMusicVolume() > 0
        		&& PreferenceManager.
        		getDefaultSharedPreferences(context.getContext()).
        		getBoolean("obbevel.game.canPlayMusic", true);
    }
    
    
    public boolean isRingerNormal() {
    	return audioManager != null && audioManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL;
    }
    
    public int getMusicVolume() {
        return PreferenceManager.
        		getDefaultSharedPreferences(context.getContext()).
        		getInt("obbevel.game.canMusic", 20);
    }
    
    public void stopMusic() {
        if (player != null) {
        	if (player.isPlaying()) {
        		player.stop();
        	}
            player.release();
            player = null;
        }
    }
    
	public void pauseMusic() {
		if (player != null && player.isPlaying()) {
    		player.pause();
		}
	}

	public void resumeMusic(GameContext context, int musicId) {
		// Unlike startMusic, this reuses an existing paused player, so the track continues where
		// pauseMusic left it; besides the -1 check and a first init, musicId is only used to
		// create a player when none exists.
		if (musicId == -1) {
			return; // did not initialize yet
		} else if (audioManager == null) {
			init(context, musicId); // init if we never did
		}
		if (!isMusicEnabled()) {
			return; // music is disabled
		} else if (player == null) {
			// only if player was disposed; MediaPlayer.create may fail and leave the player null
			try {
				player = MediaPlayer.create(context.getContext(), musicId);			
			} catch (Exception e) {
			}
            if (player != null) {
                player.setLooping(true);
            }
		}
		if (player != null) {
            player.setVolume(((float)getMusicVolume() / 100f), ((float)getMusicVolume() / 100f));
            player.start();
		}
	}

    
	public void releasePlayer() {
	    if (player != null) {
	        if (player.isPlaying()) {
	            player.stop();
	        }	        
	        player.release();
	        player = null;
	    }		
	}

	public void stopIfMuted() {
		if (audioManager == null) {
			return;
		}		
		// Only the music stream volume is checked, and the player is released rather than paused,
		// so playWhenAudible later starts a new player from the beginning of the track.
		if (player != null && player.isPlaying() && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)==0)
		{
			releasePlayer();
		}
	}
	
	public void playWhenAudible(GameContext context, int musicId) {
		if (audioManager == null) {
			return;
		}
		// setMusicAndPlay replaces the stored track, and startMusic still applies the ringer and
		// preference checks of isMusicEnabled.
		if ((player == null || (player != null && !player.isPlaying()))
				&& audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0)
		{
			try {
				setMusicAndPlay(musicId);
			} catch (Exception e) {
			}
		}
	}
}
