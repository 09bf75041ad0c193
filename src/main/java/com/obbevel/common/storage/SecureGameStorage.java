/*
 * Keeps the saved and total scores under separate keys, each paired with a hash string stored
 * through the game-prefixed putString, and reads a positive score back when its recomputed hash
 * matches. Built with migration on, it moves any plain scores into these keys and deletes the
 * plain ones; GameStorage.migrateSavedData does the reverse.
 */
package com.obbevel.common.storage;

import android.content.Context;

import com.obbevel.common.util.Hasher;

import java.security.NoSuchAlgorithmException;

public class SecureGameStorage extends GameStorage {

	public SecureGameStorage(Context context, String gameId, boolean doMigrate) {
		// Passing false keeps the parent's migration, which moves these scores to the plain keys,
		// from running alongside migrateLegacyScores, which moves them the other way.
		super(context, gameId, false);
		if (doMigrate) migrateLegacyScores();
	}
	
	@Override
	public int getSavedScore() {
        int savedScore = prefs.getInt("obbevel." + gameId + ".saveds", 0);
        // Zero, negative, missing or unmatched values read as 0; if hashing throws, the stored
        // value is returned unchecked.
        if (savedScore > 0) {
        	try {
                if (Hasher.hash("", "", savedScore, "").equals(getSavedHash())) {
                	return savedScore;
                }
        	} catch (Exception e) {
        		return savedScore;
        	}
        }

        return 0;
	}

	@Override
	public void setSavedScore(int savedScore) {
    	prefs.putInt("obbevel." + gameId + ".saveds", savedScore);
    	try {
			putString("sh", Hasher.hash("", "", savedScore, ""));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	@Override
    public int getTotalSavedScore() {
    	int savedScore = prefs.getInt("obbevel." + gameId + ".total.savedts", 0);
    	if (savedScore > 0) {
    		try {
    			if (Hasher.hash("", "", savedScore, "").equals(getTotalSavedHash())) {
                	return savedScore;
                }
    		} catch (Exception e) {
    			return savedScore;
    		}
    	}

    	return 0;
    }

    @Override
    public void setTotalSavedScore(int savedScore) {
    	prefs.putInt("obbevel." + gameId + ".total.savedts", savedScore);
    	try {
			putString("sth", Hasher.hash("", "", savedScore, ""));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
    }

    
    // Grab insecure legacy scores and move to secure scores 
    private void migrateLegacyScores() {
    	// setSavedScore here is the override, so the moved score is written with its hash before
    	// the plain key is removed.
    	int savedScore = prefs.getInt("obbevel." + gameId + ".savedScore", -1);
    	if (savedScore >= 0) {
    		setSavedScore(savedScore);
    		prefs.remove("obbevel." + gameId + ".savedScore");
    	}
    	
    	int totalSavedScore = prefs.getInt("obbevel." + gameId + ".total.savedScore", -1);
    	if (totalSavedScore >= 0) {
    		setTotalSavedScore(totalSavedScore);
    		prefs.remove("obbevel." + gameId + ".total.savedScore");
    	}
    }

    private String getSavedHash() {
    	return getString("sh", null);
    }

    private String getTotalSavedHash() {
    	return getString("sth", null);
    }
    
}
