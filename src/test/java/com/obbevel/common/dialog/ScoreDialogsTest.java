/*
 * Drives ScoreDialogs against a local GameServer: each test starts the game with TestGame, builds
 * the dialogs over the tracked activity's content and seeds storage with a saved score of 1234, a
 * total of 5000 and 7 games. The server is stopped after every test. Server answers arrive on the
 * main looper, so tests poll with until or await, which idle it, before checking dialogs, storage
 * and the server's board lists fetched through list. The settings test runs without waiting,
 * recording created MediaPlayers through Robolectric's shadow.
 */
package com.obbevel.common.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalnolin.blocks.tangram.Blocks3D;
import com.dalnolin.blocks.tangram.R;
import com.dalnolin.blocks.tangram.TestGame;
import com.dalnolin.blocks.tangram.TextBoundsPaint;
import com.obbevel.common.ActivityHolder;
import com.obbevel.common.activity.ActivityTracker;
import com.obbevel.common.storage.GameStorage;

import games.example.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * TextBoundsPaint gives text bounds that grow with the text size, which the dialogs' text fitting
 * needs in order to stop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = TextBoundsPaint.class)
public class ScoreDialogsTest {

    private GameServer server;
    private Blocks3D game;
    private GameStorage storage;
    private ScoreDialogs dialogs;

    @Before
    public void startGame() throws Exception {
        // Each test gets its own server, and stopServer runs even when the test fails.
        server = GameServer.start();
        server.pointJvmAtIt();
        TestGame.start();
        ActivityHolder holder = ActivityTracker.getInstance().getHolder();
        game = (Blocks3D) holder.getActivity();
        // A second GameStorage with the game's name reads and writes the same values, so what is
        // seeded below is what the dialogs show.
        storage = new GameStorage(game, "blocks3D");
        dialogs = new ScoreDialogs(storage, holder.getContent());
        // These three values are what tableValues later reads back as 1234, 5000 and 7.
        storage.setSavedScore(1234);
        storage.setTotalSavedScore(5000);
        storage.setTotalSavedGames(7);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void submitSavesNameSendsScoreAndShowsStoredHighscoresWithOkAlone() throws Exception {
        dialogs.showSubmitScoreDialog(1234, "classic", "", true, false, false);
        Dialog submit = ShadowDialog.getLatestDialog();
        ((EditText) submit.findViewById(R.id.submit_score_edit)).setText("Ann");
        submit.findViewById(R.id.submit_score_ok).performClick();

        // The highscores dialog shows only after the server has answered, so the test waits for
        // its OK button; the total score then settles to 5000 once its own submission returns.
        Dialog scores = await(R.id.highscores_ok);
        until(() -> storage.getTotalGlobalSavedScore() == 5000);
        assertFalse(submit.isShowing());
        assertEquals("Ann", storage.getScoreName());
        // Both boards list the name, with the classic score 1234 and the seeded total 5000.
        assertEquals("1;Ann;1234;1\n", list("classic"));
        assertEquals("1;Ann;5000;1\n", list("total"));
        assertEquals(List.of("1234", "5000", "7"), tableValues(scores));
        View send = scores.findViewById(R.id.highscores_send);
        // A send button with 0 width and height is hidden: with both scores sent there is nothing
        // to resend.
        assertEquals(0, send.getLayoutParams().width);
        assertEquals(0, send.getLayoutParams().height);
    }

    @Test
    public void unreachableServerOpensErrorDialogWhoseButtonOffersSendAgain() throws Exception {
        // Binding port 0 and closing it yields a port that nothing listens on; pointing
        // http.proxyPort at it makes the score request fail, as the awaited error dialog shows.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        dialogs.showSubmitScoreDialog(1234, "classic", "", false, false, false);
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.submit_score_edit);
        name.setText("Bob");
        // Enter in the name field submits just as the OK button does.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        Dialog error = await(R.id.error_close);
        // The name survives the failed request, and the global score holds -1, the same value
        // cancelStoresMinusOneAsGlobalScore expects.
        assertEquals("Bob", storage.getScoreName());
        assertEquals(-1, storage.getGlobalSavedScore());
        // Closing the error opens highscores whose send button now has a width, offering to send
        // again.
        error.findViewById(R.id.error_close).performClick();
        Dialog scores = await(R.id.highscores_send);
        assertFalse(error.isShowing());
        assertTrue(scores.findViewById(R.id.highscores_send).getLayoutParams().width > 0);
    }

    @Test
    public void cancelStoresMinusOneAsGlobalScore() {
        dialogs.showSubmitScoreDialog(1234, "classic", "", true, false, false);
        Dialog submit = ShadowDialog.getLatestDialog();
        // Cancel needs no server: the dialog closes and the score is stored without any wait.
        submit.findViewById(R.id.submit_score_cancel).performClick();
        assertFalse(submit.isShowing());
        assertEquals(-1, storage.getGlobalSavedScore());
    }

    @Test
    public void highscoresOfferSendOnlyWhileAScoreItNeedsIsUnsent() throws Exception {
        // Classic counts as sent (1234) but the total does not (-1).
        storage.setGlobalSavedScore(1234);
        storage.setTotalGlobalSavedScore(-1);
        // The full highscores view needs both scores, so send shows; the classic view needs only
        // the classic one, which is sent, so send is hidden.
        ActivityTracker.getInstance().getHolder().showHighscores(false);
        assertTrue(sendWidth() > 0);
        dialogs.showScores("classic", false, false);
        assertEquals(0, sendWidth());
    }

    @Test
    public void settingsBoxesShowAndStoreSettingsMusicFollowsItsBoxAndButtonsClose() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every media source reports a 1000 ms duration with no preparation delay, and the
        // listener collects each player created, so the test can find the one the music box
        // starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        game.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        storage.setCanVibrate(false);
        storage.setCanPlayMusic(false);
        storage.setCanSound(true);

        dialogs.showSettingsDialog(game, false);
        Dialog settings = ShadowDialog.getLatestDialog();
        CheckBox vibro = settings.findViewById(R.id.checkBox_vibro);
        CheckBox music = settings.findViewById(R.id.checkBox_music);
        CheckBox sound = settings.findViewById(R.id.checkBox_sound);
        assertFalse(vibro.isChecked());
        assertFalse(music.isChecked());
        assertTrue(sound.isChecked());
        // The boxes write to storage as soon as they are clicked.
        vibro.performClick();
        sound.performClick();
        assertTrue(storage.canVibrate());
        assertFalse(storage.canSound());

        music.performClick();
        assertTrue(storage.canPlayMusic());
        // The last player created is the music the box started, and it must be playing.
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        music.performClick();
        assertFalse(storage.canPlayMusic());
        // Unchecking takes the player to END, the state of a released MediaPlayer, not just a
        // paused one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // The more button both closes the dialog and starts an ACTION_VIEW link to
        // play.google.com, caught as the next started activity.
        settings.findViewById(R.id.settings_more).performClick();
        assertFalse(settings.isShowing());
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("play.google.com", store.getData().getHost());

        // A second dialog checks the close button by itself, since the first is already gone.
        dialogs.showSettingsDialog(game, false);
        settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.setting_close).performClick();
        assertFalse(settings.isShowing());
    }

    /** Runs the main looper, where the score tasks answer, until the condition holds (5 s at most). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition before each 20 ms sleep and looper idle, for at most 250 rounds,
        // which gives the 5 s limit; the assert afterwards turns a timeout into a failure.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Idling runs whatever the background answers posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The dialog on top once it shows the given view. */
    static Dialog await(int id) throws InterruptedException {
        // Only the latest dialog counts, so a dialog behind it that holds the same view does not
        // end the wait.
        until(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static int sendWidth() {
        // Width 0 means the send button is hidden; the highscores dialog must be the latest one.
        return ShadowDialog.getLatestDialog().findViewById(R.id.highscores_send).getLayoutParams().width;
    }

    private String list(String board) throws Exception {
        URL url = new URL("http://games.example/wp-content/scores/list.php?game=blocks3D&board=" + board
                + "&id=" + storage.getDeviceId());
        // The \A delimiter makes the whole body one token; an empty body has no token and gives an
        // empty string.
        try (Scanner in = new Scanner(url.openStream()).useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    private static List<String> tableValues(Dialog dialog) {
        TableLayout table = dialog.findViewById(R.id.bestResult);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            // Column 1 of each row in the bestResult table holds the value, so the list follows
            // the table's row order.
            values.add(((TextView) ((TableRow) table.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return values;
    }
}
