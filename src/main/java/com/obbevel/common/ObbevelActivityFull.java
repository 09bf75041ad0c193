/*
 * Adds screen metrics, music, ads and score dialogs on top of ObbevelActivity. onCreate measures
 * the default display and starts event tracking. After that the subclass must fill gameStorage,
 * adManager and scoreDialogs, because getContent, showScores, showHighscores and showInterstitial
 * dereference them directly. Music starts only once onSplashRemoved is called; from then on it
 * resumes with the activity and is paused whenever the activity pauses.
 */
package com.obbevel.common;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.obbevel.common.ads.AdManager;
import com.obbevel.common.ads.AdsHolder;
import com.obbevel.common.dialog.ScoreDialogs;
import com.obbevel.common.sound.MusicPlayer;
import com.obbevel.common.storage.GameStorage;
import com.obbevel.common.tracking.EventTracker;
import com.obbevel.common.tracking.GameplayTracker;

/**
 * A game activity with storage, ads, score dialogs, tracking and music. The subclass creates
 * gameStorage, adManager and scoreDialogs in its onCreate, after this one has run.
 */
public abstract class ObbevelActivityFull extends ObbevelActivity {

    protected GameStorage gameStorage;
    protected AdManager adManager;
    protected ScoreDialogs scoreDialogs;
    protected DisplayMetrics displayMetrics;
    protected Typeface textTypeface = Typeface.DEFAULT_BOLD;
    protected Typeface buttonTypeface = Typeface.DEFAULT_BOLD;

    private final GameplayTracker sessionTracker = new GameplayTracker();
    /**
     * Stays false until onSplashRemoved, so a resume before the splash is gone plays no music.
     */
    private boolean splashRemoved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = new DisplayMetrics();
        // Metrics of the default display, later used to size things from the screen width, for
        // example by ButtonLayouts.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The application context outlives this activity, so the tracker keeps no reference to the
        // activity itself.
        EventTracker.init(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (splashRemoved) {
            MusicPlayer.getInstance().resumeMusic(this, AppResources.Raw.music);
        }
    }

    @Override
    protected void onPause() {
        // Paused before super.onPause so the music stops as the activity leaves the foreground,
        // whether or not the splash is gone.
        MusicPlayer.getInstance().pauseMusic();
        super.onPause();
    }

    /**
     * The game is on screen: the music starts.
     */
    public void onSplashRemoved() {
        splashRemoved = true;
        MusicPlayer.getInstance().startMusic();
    }

    public Context getActivityContext() {
        return this;
    }

    public Typeface getDialogTypeface() {
        return textTypeface;
    }

    @Override
    public Typeface getTypeface() {
        return textTypeface;
    }

    @Override
    public AdsHolder getContent() {
        // Null until the subclass sets adManager.
        return adManager;
    }

    @Override
    public void showScores(String board, boolean withTotal, boolean extraViews) {
        scoreDialogs.showScores(board, withTotal, extraViews);
    }

    @Override
    public void showHighscores(boolean extraViews) {
        scoreDialogs.showHighscores(extraViews);
    }

    public void showInterstitial() {
        adManager.showInterstitial();
    }

    /**
     * One tracker per activity instance, created with it.
     */
    public GameplayTracker getSessionTracker() {
        return sessionTracker;
    }
}
