/*
 * Fills in the parts of both library interfaces that need no game state: the activity serves as
 * its own context and activity, and the four feature flags report false. It also carries
 * process-wide switches and a press animation for buttons.
 */
package com.obbevel.common;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.obbevel.common.dialog.ScoreDialogs;

/**
 * A game activity as the library sees it: the ActivityHolder of its dialogs and the GameContext
 * of its players.
 */
public abstract class ObbevelActivity extends ObbevelBaseActivity implements ActivityHolder, GameContext {

    /**
     * Static, so they hold for the whole process; AdManager reads adsDisabled every time it checks
     * whether ads are on.
     */
    public static boolean skipBonusUnlock = false;
    public static boolean skipRateDialog = false;
    public static boolean adsDisabled = false;
    public static boolean adFreeVersion = false;

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Each feature flag is off here; a subclass must override one to turn it on.
     */
    @Override
    public boolean hasAds() {
        return false;
    }

    @Override
    public boolean hasNotifications() {
        return false;
    }

    @Override
    public boolean hasHints() {
        return false;
    }

    @Override
    public boolean hasStats() {
        return false;
    }

    /**
     * The button shrinks a little while it is pressed.
     */
    public void animateButton(View button) {
        // Only the down event itself scales the view to 95%, and every other action, moves
        // included, sets it back to full size. Returning false leaves the event to the view's own
        // handling, so clicks still fire.
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean pressed = event.getAction() == MotionEvent.ACTION_DOWN;
                view.setScaleX(pressed ? 0.95f : 1f);
                view.setScaleY(pressed ? 0.95f : 1f);
                return false;
            }
        });
    }

    public float fitButtonTextSize(Button button) {
        return ScoreDialogs.fitTextSize(button);
    }
}
