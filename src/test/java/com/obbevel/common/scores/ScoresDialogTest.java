/*
 * Fills three boards on a local GameServer through Computation, then calls ScoresDialog.showScores
 * and reads its tab lists without the dialog reaching the screen. A LayoutInflater factory that
 * only records the parent of inflated views gives the test a view inside the dialog's layout, and
 * from it the root and each list. The test polls with ScoreDialogsTest.until until every list
 * knows its own row and an earlier overlay dialog is gone. It then checks the rows, the chosen tab
 * and that no new dialog was shown.
 */
package com.obbevel.common.scores;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.dalnolin.blocks.tangram.Blocks3D;
import com.dalnolin.blocks.tangram.R;
import com.dalnolin.blocks.tangram.TestGame;
import com.obbevel.common.activity.ActivityTracker;
import com.obbevel.common.dialog.ScoreDialogsTest;
import com.obbevel.common.overlay.OverlayManager;
import com.obbevel.common.storage.GameStorage;

import games.example.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The empty shadows below replace Robolectric's own for TabHost and its TabSpec, so the framework
 * code runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {ScoresDialogTest.RealTabHost.class, ScoresDialogTest.RealTabSpec.class})
public class ScoresDialogTest {

    /** Robolectric's TabHost looks for its tabs in an Activity only; in a dialog the real one runs. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Paired with RealTabHost so that the real tab spec code runs as well.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    public void tabsListTheirBoardsFromTheServerFindOwnRowAndRefusedLicenceHidesDialog() throws Exception {
        GameServer server = GameServer.start();
        server.pointJvmAtIt();
        try {
            Blocks3D game = TestGame.start().get();
            GameStorage storage = new GameStorage(game, "blocks3D");
            // The stored choice total is expected to select tab 1, which is checked after the
            // wait.
            storage.setScoreTab("total");
            String me = storage.getDeviceId();
            String session = ActivityTracker.getInstance().getSession();
            // Scores go straight to the server: in classic Zed leads Me, in total Me leads, and
            // duels has Me alone, so own positions are 2, 1 and 1.
            new Computation(session, "classic", "other", "Zed", 900, "").compute();
            new Computation(session, "classic", me, "Me", 500, "").compute();
            new Computation(session, "total", me, "Me", 7000, "").compute();
            new Computation(session, "total", "other", "Zed", 100, "").compute();
            new Computation(session, "duels", me, "Me", 3, "").compute();
            // The dialog is never shown: its views are reached through the inflater it uses.
            View[] inflatedInto = new View[1];
            // Returning null lets inflation proceed as usual; the factory only keeps the parent of
            // the latest view inflated.
            LayoutInflater.from(game).setFactory2(new LayoutInflater.Factory2() {
                public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                    inflatedInto[0] = parent;
                    return null;
                }

                public View onCreateView(String name, Context context, AttributeSet attrs) {
                    return null;
                }
            });
            // Shown through OverlayManager before the scores; its hiding is part of the awaited
            // outcome.
            Dialog onScreen = new Dialog(game);
            OverlayManager.show(onScreen);
            // Dialog count before the call, to show that showScores adds none.
            int shown = ShadowDialog.getShownDialogs().size();

            ScoresDialog.showScores(true, false, "Best of all");
            View root = inflatedInto[0].getRootView();
            ScoreListView classic = list(root, R.id.line1), total = list(root, R.id.line2), duels = list(root, R.id.line3);
            // The adapters fill from server answers, so one wait covers all three lists and the
            // overlay dialog together.
            ScoreDialogsTest.until(() -> !onScreen.isShowing() && duels.getAdapter().getOwnPosition() == 1
                    && classic.getAdapter().getOwnPosition() == 2 && total.getAdapter().getOwnPosition() == 1);
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
            // The scores layout was inflated but never attached to a window.
            assertFalse(root.isAttachedToWindow());

            assertEquals(1, ((TabHost) root.findViewById(R.id.tabhost)).getCurrentTab());
            // Item 0 is the title passed to showScores; ranked rows start at 1.
            assertEquals("Best of all", classic.getAdapter().getItem(0));
            assertEquals("1. Zed  900", classic.getAdapter().getItem(1));
            assertEquals("2. Me  500", classic.getAdapter().getItem(2));
            assertEquals("1. Me  7000", total.getAdapter().getItem(1));
            assertEquals("1. Me  3", duels.getAdapter().getItem(1));
        } finally {
            // Stopped even when an assertion fails.
            server.stop();
        }
    }

    private static ScoreListView list(View root, int line) {
        // Each line container holds its ScoreListView as its first child.
        return (ScoreListView) ((ViewGroup) root.findViewById(line)).getChildAt(0);
    }
}
