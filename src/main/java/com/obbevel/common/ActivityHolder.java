/*
 * Gives the library's dialogs what they need from the running game: its context and activity, the
 * text typeface, the ads holder, the two score screens and four feature flags.
 */
package com.obbevel.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import com.obbevel.common.ads.AdsHolder;

/**
 * The running game as the library's dialogs see it.
 */
public interface ActivityHolder {

    Context getContext();

    Activity getActivity();

    Typeface getTypeface();

    AdsHolder getContent();

    void showScores(String board, boolean withTotal, boolean extraViews);

    void showHighscores(boolean extraViews);

    boolean hasAds();

    boolean hasNotifications();

    boolean hasHints();

    boolean hasStats();
}
