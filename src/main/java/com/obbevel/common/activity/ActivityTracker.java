package com.obbevel.common.activity;

import android.app.Activity;

import com.obbevel.common.ActivityHolder;

/**
 * Remembers the running game activity and its game id for the library's dialogs.
 */
public class ActivityTracker {

    private static final ActivityTracker instance = new ActivityTracker();

    private Activity activity;
    private String gameId;

    public static ActivityTracker getInstance() {
        return instance;
    }

    public static void track(Activity activity, String gameId) {
        instance.activity = activity;
        instance.gameId = gameId;
    }

    /**
     * The tracked activity, which must be an ActivityHolder.
     */
    public ActivityHolder getHolder() {
        return (ActivityHolder) activity;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * The game that scores are sent for, so that they land in that game's lists.
     */
    public String getSession() {
        return gameId;
    }
}
