/*
 * Holds one process-wide provider over a GameStorage that reports level progress and keeps a
 * running score. initInstance must run before getInstance, which throws IllegalStateException
 * otherwise, and a later initInstance replaces the instance. Both the current and the maximum
 * level are read as the stored saved-game count, and added scores are summed onto the stored
 * total.
 */
package com.dalnolin.blocks.tangram.data;

import android.content.Context;

import com.obbevel.common.storage.GameStorage;
import com.dalnolin.blocks.tangram.level.Level;

public class DataProvider {

    static DataProvider instance = null;

    GameStorage store;
    Context context;

    public static int levelLimit = 25;

    private DataProvider(GameStorage store, Context c) {
        this.store = store;
        this.context = c;
    }

    public static void initInstance(GameStorage store, Context c) {
        DataProvider.instance = new DataProvider(store, c);
    }

    public static DataProvider getInstance() {
        if (null == instance) {
            throw new IllegalStateException("Data provider not instanciated. Call initInstance from your main activity.");
        }
        return instance;
    }

    public int getCurrentLevel() {
        return store.getTotalSavedGames();
    }

    public boolean rewardLevel(Level l) {
        addScore(l.getTargetScore());
        return false;
    }

    public int getMaxLevel() {
        return store.getTotalSavedGames();
    }

    public void addScore(int score) {
        store.setTotalSavedScore(getScore() + score);
    }

    public int getScore() {
        return store.getTotalSavedScore();
    }

}
