/*
 * Runs the game's dialogs under Robolectric: the exit dialog opened by key presses, the rate
 * dialog after a win with its star bar, the rate rule with and without levels, and a message
 * dialog. Each test starts a fresh game through TestGame.start. It reaches the shown dialog
 * through ShadowDialog.getLatestDialog. Clicks and touches are dispatched straight to the dialog's
 * views. Analytics hits are read from the tracker's recorded list to check what the exit sends.
 */
package com.dalnolin.blocks.tangram;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.obbevel.common.AppResources;
import com.obbevel.common.storage.GameStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/**
 * The qualifiers fix a 360 x 640 dp screen at xxhdpi, and TextBoundsPaint is installed as a paint
 * shadow for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = TextBoundsPaint.class)
public class GameDialogsTest {

    @Test
    public void backAndMenuOpenTheExitDialog() {
        Blocks3D game = TestGame.start().get();
        // The first two dialogs are closed through no and cancel, so the game keeps running for
        // the third.
        Dialog dialog = openExitDialog(game, KeyEvent.KEYCODE_BACK);
        dialog.findViewById(R.id.exit_no).performClick();
        assertFalse(dialog.isShowing());

        dialog = openExitDialog(game, KeyEvent.KEYCODE_MENU);
        dialog.findViewById(R.id.exit_cancel).performClick();
        assertFalse(dialog.isShowing());

        dialog = openExitDialog(game, KeyEvent.KEYCODE_BACK);
        // The hit count is taken before the yes click, so get(hits.size()) is the first hit that
        // the click sends.
        List<Map<String, String>> hits = hits(game);
        dialog.findViewById(R.id.exit_yes).performClick();
        Map<String, String> hit = hits(game).get(hits.size());
        assertEquals("Session/Stop/menu", hit.get("&ec") + "/" + hit.get("&ea") + "/" + hit.get("&el"));
        // The activity does not finish at once; only after the clock moves 50 ms is it finishing.
        assertFalse(game.isFinishing());
        TestGame.idle(50);
        assertTrue(game.isFinishing());
    }

    @Test
    public void rateDialogAfterThe28thWin() {
        Blocks3D game = TestGame.start().get();
        GameStorage storage = new GameStorage(game, "blocks3D");
        // With 27 stored games, the win below is the 28th in the test's counting, and the rate
        // dialog is expected.
        for (int i = 0; i < 27; i++) storage.incrementGamesNum();
        Dialog before = ShadowDialog.getLatestDialog();
        game.onLevelFinished(true);
        // 2620 ms lets the delayed steps after a win run, including showing the dialog.
        TestGame.idle(2620);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        View rate = dialog.findViewById(R.id.rate_button);
        // The rate button stays hidden until some stars have been picked.
        assertEquals(View.GONE, rate.getVisibility());

        // A tap near the right end of the bar picks the highest rating, shows the rate button and
        // stores gamerate as true.
        tapStars(dialog, 0.99f);
        assertEquals(View.VISIBLE, rate.getVisibility());
        assertTrue(storage.getBoolean("gamerate", false));
        rate.performClick();
        assertFalse(dialog.isShowing());
        // The store is opened with ACTION_VIEW and a link whose id query parameter is the game's
        // package.
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(game.getPackageName(), store.getData().getQueryParameter("id"));

        game.showRateDialog();
        dialog = ShadowDialog.getLatestDialog();
        // A tap in the middle picks a lower rating; rate then only closes the dialog and starts no
        // activity.
        tapStars(dialog, 0.5f);
        dialog.findViewById(R.id.rate_button).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(game).getNextStartedActivity());

        // Once gamerate is set, 28 more games still bring no new dialog: the latest dialog is the
        // same object.
        for (int i = 0; i < 28; i++) storage.incrementGamesNum();
        game.maybeShowRateDialog();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateRuleDependsOnGameWithLevels() {
        Blocks3D game = TestGame.start().get();
        GameStorage storage = new GameStorage(game, "blocks3D");
        for (int i = 0; i < 21; i++) storage.incrementGamesNum();
        // The shown-dialog count before the check, so only a newly shown dialog changes it.
        int shown = ShadowDialog.getShownDialogs().size();
        game.maybeShowRateDialog(); // with levels, 21 is no multiple of 28
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        storage.putBoolean("gameWithLevels", false); // without: every 7th game from 5 on
        game.maybeShowRateDialog();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void messageDialogShowsItsTextAndCloses() {
        Blocks3D game = TestGame.start().get();
        game.showMessageDialog("Top 10%", Gravity.CENTER);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message text is shown as given, including the percent sign.
        assertEquals("Top 10%", ((TextView) dialog.findViewById(R.id.progress_text)).getText().toString());
        dialog.findViewById(R.id.progress_exit).performClick();
        assertFalse(dialog.isShowing());
    }

    private static Dialog openExitDialog(Blocks3D game, int keyCode) {
        // The key must be consumed, which onKeyDown reports by returning true.
        assertTrue(game.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.exit_text));
        return dialog;
    }

    /** A tap on the star bar at the given share of its width. */
    private static void tapStars(Dialog dialog, float share) {
        // Running the looper first lays the dialog out; before that the bar has width 0, and every
        // share would map to x 0.
        TestGame.idle(0);
        View bar = dialog.findViewById(R.id.rating_bar);
        float x = bar.getWidth() * share;
        // A down and an up at the same point, 10 px from the top, form a tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
    }

    private static List<Map<String, String>> hits(Blocks3D game) {
        // Each recorded hit is a map of analytics protocol parameters, such as &t for the hit
        // type, &ec for the category, &ea for the action and &el for the label.
        return GoogleAnalytics.getInstance(game).newTracker(AppResources.TrackerKey.app_tracker).getHits();
    }
}
