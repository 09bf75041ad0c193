/*
 * Keeps one game's settings, counters and scores in Preferences through typed getters and setters,
 * most of which build their key from gameId on each call. Constructing it can first fold the
 * hashed scores read through SecureGameStorage into the plain score keys. It then switches ads off
 * for the whole app through the static ObbevelActivity.adsDisabled when shouldHideAds holds.
 * SecureGameStorage reuses prefs and gameId and overrides the four score accessors to use its own
 * keys.
 */
package com.obbevel.common.storage;

import android.content.Context;

import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.util.Preferences;

import java.util.UUID;

/**
 * Game settings and scores kept in preferences. Most keys are prefixed "obbevel.<gameId>.", but the
 * device id, score name, score tab, "obbevel.game.*" switches, ad removal and ownership check are
 * shared by every game.
 */
public class GameStorage {

	Context context;
	/**
	 * Protected so that SecureGameStorage can build its own keys from the same preferences and
	 * game id.
	 */
	protected Preferences prefs;
	protected String gameId;

    public GameStorage(Context context, String gameId) {
    	this(context, gameId, true);
    }
    
    /**
     * prefs is set before the migration and the ad check because both read it. adsDisabled is only
     * ever set to true here, never back to false.
     */
    public GameStorage(Context context, String gameId, boolean doMigrate) {
    	this.context = context;
        this.prefs = new Preferences(context);
        this.gameId = gameId;
        
        if (doMigrate)
        	migrateSavedData(context, gameId);
        
        if (shouldHideAds())
        	ObbevelActivity.adsDisabled = true;
    }

    public String getDeviceId() {
    	// Stored under a key without the game prefix, so every game gets the same id; the first
    	// call generates a random UUID and later calls return the stored one.
    	String id = prefs.getString("obbevel.device.id", null);    	
    	if (id == null) {
    		id = UUID.randomUUID().toString();
    		prefs.putString("obbevel.device.id", id);
    	}    	
    	return id;
    }

    /**
     * Reads the hashed scores with migration off, then adds each to the plain score. Example: a
     * plain savedScore of 50 and a verified hashed 30 become 80, and the hashed key is removed.
     */
    private void migrateSavedData(Context context, String gameId) {
    	// Migrate saved score data from SecureGameStorage
    	SecureGameStorage secureGameStorage = new SecureGameStorage(context, gameId, false);
    	int secureSavedScore = secureGameStorage.getSavedScore();
    	int secureTotalSavedScore = secureGameStorage.getTotalSavedScore();
    	
    	// A default of -1 tells a missing plain score apart from a stored 0; a missing score
    	// counts as 0 before adding.
    	int currentSavedScore = prefs.getInt("obbevel." + gameId + ".savedScore", -1);
    	
    	if (secureSavedScore >= 0) {
    		if (currentSavedScore < 0)
    			currentSavedScore = 0;

    		setSavedScore(currentSavedScore + secureSavedScore);
    		// Once the hashed key is gone, SecureGameStorage reads 0 for it, so the next
    		// construction adds 0 and the plain score stays as it is.
    		prefs.remove("obbevel." + gameId + ".saveds");
    	}

    	int currentTotalSavedScore = prefs.getInt("obbevel." + gameId + ".total.savedScore", -1);
    	if (secureTotalSavedScore >= 0) {
    		// The same as above for the total: a missing plain total counts as 0, and the hashed
    		// total's key is removed after adding.
    		int currentScore = currentTotalSavedScore >= 0 ? currentTotalSavedScore : 0;
    		setTotalSavedScore(currentScore + secureTotalSavedScore);
    		prefs.remove("obbevel." + gameId + ".total.savedts");
    	}
    }
    
    //
    // Saved Score
    //
    
    public int getSavedScore() {
        // A missing score reads as 0 here, unlike the -1 that the migration uses.
        int savedScore = prefs.getInt("obbevel." + gameId + ".savedScore", 0);
    	return savedScore;
    }

    public void setSavedScore(int savedScore) {
    	prefs.putInt("obbevel." + gameId + ".savedScore", savedScore);
    }

    public void setHints(int hints) {
    	prefs.putInt("obbevel." + gameId + ".hints", hints);
    }

    public int getHints() {
    	int hints = prefs.getInt("obbevel." + gameId + ".hints", 0);
    	return hints;
    }
    
    public String getSavedAddon() {
    	return prefs.getString("obbevel." + gameId + ".savedAddon", null);
    }
    
    public int getGlobalSavedScore() {
    	return prefs.getInt("obbevel." + gameId + ".globalSavedScore", 0);
    }

    public void setGlobalSavedScore(int score) {
    	prefs.putInt("obbevel." + gameId + ".globalSavedScore", score);
    }

    public int getTotalSavedScore() {
    	return prefs.getInt("obbevel." + gameId + ".total.savedScore", 0);
    }

    public void setTotalSavedScore(int savedScore) {
    	prefs.putInt("obbevel." + gameId + ".total.savedScore", savedScore);
    }

    public int getTotalGlobalSavedScore() {
    	return prefs.getInt("obbevel." + gameId + ".total.globalSavedScore", 0);
    }

    public void setTotalGlobalSavedScore(int score) {
    	prefs.putInt("obbevel." + gameId + ".total.globalSavedScore", score);
    }

    public int getTotalSavedGames() {
    	return prefs.getInt("obbevel." + gameId + ".total.savedGames", 0);
    }

    public void setTotalSavedGames(int games) {
    	prefs.putInt("obbevel." + gameId + ".total.savedGames", games);
    }
    
    public String getScoreName() {
    	return this.prefs.getString("obbevel.score.name", "");
    }

    public boolean isBonusOpen3() {
    	return this.prefs.getBoolean("obbevel." + gameId + ".bonusOpen3", false);
    }
    
    public void setBonusOpen3(boolean ask) {
    	this.prefs.putBoolean("obbevel." + gameId + ".bonusOpen3", ask);
    }
    
    public void setScoreName(String name) {
        this.prefs.putString("obbevel.score.name", name);
    }

    public void setScoreTab(String score) {
        this.prefs.putString("obbevel.score.tab", score);
    }

    public String getScoreTab() {
        // With no stored tab, callers get "classic", the first tab in ScoresDialog.
        return this.prefs.getString("obbevel.score.tab", "classic");
    }

    public boolean canVibrate() {
    	return this.prefs.getBoolean("obbevel.game.canVibrate", true);
    }

    public void setCanVibrate(boolean vibrate) {
    	this.prefs.putBoolean("obbevel.game.canVibrate", vibrate);
    }

    public boolean canShowPopup() {
    	return this.prefs.getBoolean("obbevel.game.canShowPopup", true);
    }

    public void setCanShowPopup(boolean showPopup) {
    	this.prefs.putBoolean("obbevel.game.canShowPopup", showPopup);
    }

    public void setCanSound(boolean canSound) {
    	this.prefs.putBoolean("obbevel.game.canSound", canSound);
    }

    public boolean canSound() {
    	return this.prefs.getBoolean("obbevel.game.canSound", true);
    }

    public boolean isVideoOffer() {
    	return this.prefs.getBoolean("obbevel.game.videoOffer", false);
    }

    public void setVideoOffer(boolean videoOffer) {
    	this.prefs.putBoolean("obbevel.game.videoOffer", videoOffer);
    }

    public boolean isPushNotif() {
    	return this.prefs.getBoolean("obbevel.game.pushNotif", true);
    }

    public void setPushNotif(boolean pushNotif) {
    	this.prefs.putBoolean("obbevel.game.pushNotif", pushNotif);
    }

    public boolean isShowHint() {
    	return this.prefs.getBoolean("obbevel.game.showHint", false);
    }

    public void setShowHint(boolean showHint) {
    	this.prefs.putBoolean("obbevel.game.showHint", showHint);
    }

    public int getAdClicks() {
    	return this.prefs.getInt("obbevel." + gameId + ".adclicks", 0);
    }
    
    public boolean shouldHideAds() {
    	// Ads are hidden for the static adFreeVersion flag, for the shared remove-ad bonus, or
    	// once this game's ad click count has reached 100000.
    	return ObbevelActivity.adFreeVersion || isAdRemoved() || getAdClicks() >= 100000;
    }
    
    /**
     * Unlike getString and putString, these four take the key as given, with no game prefix.
     */
    public int getInt(String key, int defaultValue) {
    	return this.prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
    	this.prefs.putInt(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
    	return this.prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
    	this.prefs.putBoolean(key, value);
    }

    /**
     * The key gets the game prefix. For example, with gameId "g1", the key "sh" is stored as
     * "obbevel.g1.sh".
     */
    public String getString(String key, String defaultValue) {
    	return this.prefs.getString("obbevel." + gameId + "." + key, defaultValue);
    }

    /**
     * SecureGameStorage stores its hashes through this method, so they land under game-prefixed
     * keys.
     */
    public void putString(String key, String value) {
    	this.prefs.putString("obbevel." + gameId + "." + key, value);
    }
    
    public void incrementGamesNum() {
    	// Reads the count, defaulting to 0, and writes one more, so the first call stores 1.
    	prefs.putInt("obbevel." + gameId + ".gamesnum", prefs.getInt("obbevel." + gameId + ".gamesnum", 0) + 1);
    }
    
    public int getGamesNum() {
    	int gamesnum = prefs.getInt("obbevel." + gameId + ".gamesnum", 0);
    	return gamesnum;
    }
    
    public void setRemoveAd(boolean removead) {
    	// Shared by every game: setting it hides ads in all of them the next time a GameStorage is
    	// built.
    	prefs.putBoolean("obbevel.bonus.removead", removead);
    }
    
    private boolean isAdRemoved() {
    	return prefs.getBoolean("obbevel.bonus.removead", false);
    }

    public void incrementGameStarts() {
    	// Counted separately from gamesnum, under its own key, in the same read-then-increment
    	// way.
    	prefs.putInt("obbevel." + gameId + ".gamestarts", prefs.getInt("obbevel." + gameId + ".gamestarts", 0) + 1);
    }
    
    public int getGameStarts() {
    	return prefs.getInt("obbevel." + gameId + ".gamestarts", 0);
    }

    public void incrementStartAdShow() {
    	prefs.putInt("obbevel." + gameId + ".startadshow", prefs.getInt("obbevel." + gameId + ".startadshow", 0) + 1);
    }
    
    public int getStartAdShow() {
    	return prefs.getInt("obbevel." + gameId + ".startadshow", 0);
    }
    
    public int getSavedPosition() {
    	return prefs.getInt("obbevel." + gameId + ".savedPosition", 0);
    }

    public void setSavedPosition(int pos) {
    	prefs.putInt("obbevel." + gameId + ".savedPosition", pos);
    }
    
    /**
     * Not prefixed, so one check covers every game.
     */
    public boolean isOwnershipChecked() {
    	return prefs.getBoolean("obbevel.owned.check", false);
    }
    
    public void markOwnershipChecked() {
    	prefs.putBoolean("obbevel.owned.check", true);
    }
   
    public void setCanPlayMusic(boolean play) {
    	prefs.putBoolean("obbevel.game.canPlayMusic", play);
    }

    public boolean canPlayMusic() {
    	return prefs.getBoolean("obbevel.game.canPlayMusic", true);
    }
    
}
