/*
 * Checks the game as it stands after start-up: the view tree once the splash is gone, the sound
 * button, pause and resume forwarding, the levels that show an interstitial, the analytics hits of
 * a start, and loading an OBJ model. TestGame.start returns the controller of a started Blocks3D.
 * GameStorage opened with "blocks3D" gives the test the game's stored counters and switches.
 * Analytics hits build up across starts, so the counting tests read only the hits after a saved
 * index.
 */
package com.dalnolin.blocks.tangram;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.obbevel.common.AppResources;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.sound.MusicPlayer;
import com.obbevel.common.sound.SoundPlayer;
import com.obbevel.common.storage.GameStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GameStartTest {

    @Test
    public void afterTheSplashTheRootHoldsBoardTopBarAndBanner() {
        Blocks3D game = TestGame.start().get();
        ViewGroup root = game.findViewById(R.id.main);
        assertNull(game.findViewById(R.id.splash));
        // The root holds three children in this order: the board view, the top bar, and a banner
        // holder whose first child is the AdView.
        assertEquals(3, root.getChildCount());
        assertTrue(root.getChildAt(0) instanceof BoardView);
        assertSame(game.topBar, root.getChildAt(1));
        // In the top bar, the sound button comes first and progressLayout second; the level label
        // sits inside progressLayout and shows LEVEL 1 at the start.
        assertTrue(game.topBar.getChildAt(0) instanceof android.widget.ImageView);
        assertSame(game.progressLayout, game.topBar.getChildAt(1));
        assertSame(game.progressLayout, game.levelText.getParent());
        assertEquals("LEVEL 1", game.levelText.getText().toString());
        assertTrue(((ViewGroup) root.getChildAt(2)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void soundButtonSwapsIconAndSetting() {
        Blocks3D game = TestGame.start().get();
        View button = game.topBar.getChildAt(0);
        GameStorage storage = new GameStorage(game, "blocks3D");
        // getCreatedFromResId tells which drawable the button background was made from.
        assertEquals(R.drawable.sound_on, shadowOf(button.getBackground()).getCreatedFromResId());

        button.performClick();
        assertEquals(R.drawable.sound_off, shadowOf(button.getBackground()).getCreatedFromResId());
        // One click turns off both the stored setting and the SoundPlayer singleton; the next
        // click turns both back on.
        assertFalse(storage.canSound());
        assertFalse(SoundPlayer.getInstance().isSoundEnabled());

        button.performClick();
        assertEquals(R.drawable.sound_on, shadowOf(button.getBackground()).getCreatedFromResId());
        assertTrue(storage.canSound());
        assertTrue(SoundPlayer.getInstance().isSoundEnabled());
    }

    @Test
    public void pauseAndResumeReachBoardViewAndMusic() {
        Context app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Registers the raw music URI with the shadow media player, 60000 ms long and prepared
        // with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                "android.resource://" + app.getPackageName() + "/" + R.raw.music),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created from here on, so the test can reach the one the game
        // starts.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // MusicPlayer is a singleton that lives across tests, so releasing it here makes this
        // start create a player the listener sees.
        MusicPlayer.getInstance().releasePlayer(); // a player left by an earlier test

        ActivityController<Blocks3D> controller = TestGame.start();
        Blocks3D game = controller.get();
        final List<String> calls = new ArrayList<>();
        // The board view is swapped after start, so the pause and resume below can only be
        // recorded if the activity forwards them through the glView field.
        game.glView = new BoardView(game) {
            @Override public void onPause() { calls.add("pause"); super.onPause(); }
            @Override public void onResume() { calls.add("resume"); super.onResume(); }
        };
        assertEquals(1, players.size());
        MediaPlayer music = players.get(0);
        assertTrue(music.isPlaying());

        controller.pause();
        // Pausing reaches the board view once and stops the music; resuming does the reverse, in
        // that order.
        assertEquals(List.of("pause"), calls);
        assertFalse(music.isPlaying());

        controller.resume();
        assertEquals(List.of("pause", "resume"), calls);
        assertTrue(music.isPlaying());
    }

    @Test
    public void interstitialShowsOnTheRulesLevelsUnlessAdsAreDisabled() {
        Blocks3D game = TestGame.start().get();
        GameStorage storage = new GameStorage(game, "blocks3D");
        // setTotalSavedGames(level - 1) makes the given level current, just as 0 saved games gives
        // LEVEL 1. Of these, 9, 10 and 15 show an interstitial, while 11, 31 and 52 do not.
        int[] levels = {9, 10, 15, 11, 31, 52};
        boolean[] shown = {true, true, true, false, false, false};
        for (int i = 0; i < levels.length; i++) {
            storage.setTotalSavedGames(levels[i] - 1);
            int before = InterstitialAd.getShowCount();
            game.loadCurrentLevel();
            assertEquals("level " + levels[i], shown[i] ? before + 1 : before,
                    InterstitialAd.getShowCount());
        }

        // A static flag; the finally block restores it so later tests in the same JVM see ads
        // enabled.
        ObbevelActivity.adsDisabled = true;
        try {
            // Eight saved games make level 9, which shows an ad when ads are enabled.
            storage.setTotalSavedGames(8);
            int before = InterstitialAd.getShowCount();
            game.loadCurrentLevel();
            assertEquals(before, InterstitialAd.getShowCount());
        } finally {
            ObbevelActivity.adsDisabled = false;
        }
    }

    @Test
    public void firstStartIsTrackedOnceAndEveryLevelStart() {
        int before = hits().size();
        Blocks3D game = TestGame.start().get();
        // A first start sends three hits in this order: the first-start event, the start screen
        // view, and the game-start event.
        assertEquals(List.of("Gameplay/FirstStart/Done", "screenview StartView",
                "Gameplay/Start/Game"), events(before));

        before = hits().size();
        game.loadCurrentLevel();
        // A reload and a second start each send one game-start event, and FirstStart is not sent
        // again.
        TestGame.start();
        assertEquals(List.of("Gameplay/Start/Game", "Gameplay/Start/Game"), events(before));
    }

    @Test
    public void modelWhoseFacesSkipTextureCoordinatesLoads() throws Exception {
        // Builds a temporary zip laid out like an APK with one asset, so an AssetManager can read
        // it through addAssetPath.
        File apk = File.createTempFile("model", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/models/triangle.obj"));
            // A single triangle whose face uses the v//vn form: vertex and normal indices counted
            // from 1, with the texture index left empty.
            zip.write("v 0 0 0\nv 1 0 0\nv 0 1 0\nvn 0 0 1\nf 1//1 2//1 3//1\n".getBytes());
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // The loader gets a context whose assets come from the temporary file.
        ObjModelLoader model = new ObjModelLoader(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override public AssetManager getAssets() { return assets; }
        }, "triangle.obj");

        // Vertices and normals come out flattened per face corner, x, y, z in turn: corners 1, 2
        // and 3, each with normal (0, 0, 1). No texture coordinates are produced.
        assertEquals(List.of(0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f, 0f), model.getFaceVertices());
        assertEquals(List.of(0f, 0f, 1f, 0f, 0f, 1f, 0f, 0f, 1f), model.getFaceNormals());
        assertTrue(model.getFaceTexCoords().isEmpty());
    }

    private static List<Map<String, String>> hits() {
        return GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication())
                .newTracker(AppResources.TrackerKey.app_tracker).getHits();
    }

    /**
     * Formats hits from the given index on: events as category/action/label, and other hits as
     * type and screen name, such as "screenview StartView".
     */
    private static List<String> events(int from) {
        List<String> out = new ArrayList<>();
        List<Map<String, String>> all = hits();
        for (Map<String, String> hit : all.subList(from, all.size())) {
            out.add("event".equals(hit.get("&t"))
                    ? hit.get("&ec") + "/" + hit.get("&ea") + "/" + hit.get("&el")
                    : hit.get("&t") + " " + hit.get("&cd"));
        }
        return out;
    }
}
