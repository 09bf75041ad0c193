/*
 * Tests the ranking shown in the top bar: the offline icon after a refused licence, a ranking
 * fetched from a local GameServer, how a "total,ahead" answer becomes stored progress and dialog
 * text, and an unreachable server. ShadowPausedAsyncTask.overrideExecutor decides whether the
 * licence check's background work runs. LevelLoader runs on its own thread and posts its answer to
 * a main-looper handler, which load captures. The private parseProgress is called by reflection,
 * so answers can be fed in directly.
 */
package com.dalnolin.blocks.tangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalnolin.blocks.tangram.levels.LevelLoader;
import com.dalnolin.blocks.tangram.levels.LevelRequest;
import com.obbevel.common.storage.GameStorage;

import games.example.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RankingTest {

    /**
     * The unreachable-server test sets JVM-wide proxy properties; clearing them after each test
     * sends later HTTP calls directly again.
     */
    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void tap(View v) {
        // A down and an up 50 ms apart at the view's centre, then the looper runs, so the click
        // and any dialog it opens have taken effect.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestGame.idle(0);
    }

    /** The answer the loader's handler receives on the main looper. */
    private static Message load(LevelRequest request) throws Exception {
        // A one-slot array, so the anonymous handler can hand its result out of the callback.
        final Message[] got = new Message[1];
        LevelLoader loader = new LevelLoader(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy, because the looper recycles the message once handleMessage returns.
                got[0] = Message.obtain(msg);
            }
        }, request);
        loader.start();
        // LevelLoader is a thread: join waits up to 10 s for the fetch, and idle then delivers the
        // posted message on the main looper.
        loader.join(10000);
        TestGame.idle(0);
        return got[0];
    }

    /** What the loader's handler does with an answer. */
    private static void parse(Blocks3D game, String answer) throws Exception {
        Method parse = Blocks3D.class.getDeclaredMethod("parseProgress", String.class);
        parse.setAccessible(true);
        parse.invoke(game, answer);
        TestGame.idle(0);
    }

    private static String statsText(Blocks3D game) {
        tap(game.statsView);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.progress_text))
                .getText().toString();
    }

    @Test
    public void refusedLicenceShowsOfflineIconAndTapOpensNotice() {
        // the background work runs at once; its result still goes through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Blocks3D game = TestGame.start().get();
        TestGame.idle(0);

        boolean icon = false;
        // Looks through progressLayout's children for one whose background is the offline icon.
        for (int i = 0; i < game.progressLayout.getChildCount(); i++) {
            View v = game.progressLayout.getChildAt(i);
            icon |= v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId()
                    == R.drawable.wifi_disconect_icon;
        }
        assertTrue(icon);
        // The percent label is not attached while offline.
        assertNull(game.percentText.getParent());

        // Tapping the progress area opens an alert with the offline notice.
        tap(game.progressLayout);
        assertEquals(game.getString(R.string.offline_notice),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void rankingFromServerFillsBarAndStatsDialog() throws Exception {
        // the licence check never answers: the test goes where onResult(true) would
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
        Blocks3D game = TestGame.start().get();
        GameStorage storage = new GameStorage(game, "blocks3D");
        // Five saved games, so the bar shows the stored progress rather than 0.
        storage.setTotalSavedGames(5);
        GameServer server = GameServer.start();
        try {
            server.pointJvmAtIt();
            // Three other devices report 10, 3 and 7 before this device reports 5.
            new LevelRequest("dev-a", "blocks3D", "10").fetch();
            new LevelRequest("dev-b", "blocks3D", "3").fetch();
            new LevelRequest("dev-c", "blocks3D", "7").fetch();
            Message msg = load(new LevelRequest(storage.getDeviceId(), "blocks3D", "5"));
            // 4 devices, 2 of them further: rank 3
            assertEquals("4,3", msg.obj);

            parse(game, (String) msg.obj);
        } finally {
            server.stop();
        }
        // Progress is stored in hundredths of a percent: 5000 goes with the bar text 50.0%.
        assertEquals(5000, storage.getInt("lastStoredProgress", -1));
        assertEquals(3, storage.getInt("players_ahead", -1));
        assertSame(game.progressLayout, game.percentText.getParent());
        assertEquals("50.0%", game.percentText.getText().toString());

        // At 50% the dialog says top 50.00%.
        assertEquals("You are in the top 50.00% of players.\n\nPlayers ahead of you: 3",
                statsText(game));
    }

    @Test
    public void progressRules() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
        Blocks3D game = TestGame.start().get();
        GameStorage storage = new GameStorage(game, "blocks3D");
        // no saved games: the bar shows 0 whatever is stored
        parse(game, "10,8");
        assertEquals(3000, storage.getInt("lastStoredProgress", -1));
        assertEquals("0.0%", game.percentText.getText().toString());

        storage.setTotalSavedGames(1);
        parse(game, "10,8");
        assertEquals("30.0%", game.percentText.getText().toString());
        // below 50% the dialog counts the players outperformed
        assertEquals("You have outperformed 30.00% of players.\n\nPlayers ahead of you: 8",
                statsText(game));
        // a total of 0 is no answer: the stored progress stays
        parse(game, "0,0");
        assertEquals(3000, storage.getInt("lastStoredProgress", -1));
    }

    @Test
    public void unreachableServerGivesNoAnswer() throws Exception {
        // Binds an ephemeral loopback port and closes it, so connections to that port are refused.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        int port = closed.getLocalPort();
        closed.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // All HTTP goes through the refused proxy, so the request fails, and the loader still
        // posts a message whose obj is null.
        System.setProperty("http.proxyPort", String.valueOf(port));
        Message msg = load(new LevelRequest("dev-a", "blocks3D", "1"));
        assertNull(msg.obj);
    }
}
