/*
 * Checks GameStorage on a Robolectric application: values written through one instance are read by
 * a new instance with the same name, a score held by SecureGameStorage is added once into the
 * plain saved score, and a secure score whose stored value was altered reads 0.
 */
package com.obbevel.common.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameStorageTest {

    private final Application ctx = RuntimeEnvironment.getApplication();

    @Test
    public void settingsAndScoresLastAcrossInstances() {
        GameStorage storage = new GameStorage(ctx, "g1");
        storage.setCanSound(false);
        storage.setTotalSavedGames(4);
        storage.putString("name", "ann");
        // A new instance with the same name must return this same device id.
        String device = storage.getDeviceId();

        GameStorage again = new GameStorage(ctx, "g1");
        assertFalse(again.canSound());
        assertEquals(4, again.getTotalSavedGames());
        assertEquals("ann", again.getString("name", null));
        assertEquals(device, again.getDeviceId());
    }

    @Test
    public void secureScoreMovesIntoPlainKeyOnce() {
        new GameStorage(ctx, "g1", false).setSavedScore(50);
        new SecureGameStorage(ctx, "g1", false).setSavedScore(30);

        // 50 plain plus 30 secure gives 80; the second read still gives 80, so the secure part is
        // not added twice.
        assertEquals(80, new GameStorage(ctx, "g1").getSavedScore());
        assertEquals(80, new GameStorage(ctx, "g1").getSavedScore());
    }

    @Test
    public void secureScoreWithWrongHashReadsZero() {
        SecureGameStorage secure = new SecureGameStorage(ctx, "g1", false);
        secure.setSavedScore(30);
        // Changing the raw value under obbevel.g1.saveds without going through SecureGameStorage
        // makes its score read 0, and nothing is merged into the plain score.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putInt("obbevel.g1.saveds", 31).commit();

        assertEquals(0, secure.getSavedScore());
        assertEquals(0, new GameStorage(ctx, "g1").getSavedScore());
    }
}
