/*
 * Plays level 1 by dispatching MotionEvents to the board view, at points computed from world
 * coordinates through the renderer's fixed ortho mapping. Before each test a game starts and the
 * level's first two figures are kept: an L of four cells and a square. drag picks a figure, moves
 * it in steps and returns the point to lift at; touch sends one event. The tests then check the
 * board pieces, the figure state and the feedback: sound, vibration, popups and stored totals. The
 * L at (0, 0) and the square at (1, 1) win. The square at (1, 0) leaves the L no room and loses.
 */
package com.dalnolin.blocks.tangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnolin.blocks.tangram.level.Figure;
import com.dalnolin.blocks.tangram.level.Level;
import com.dalnolin.blocks.tangram.shapes.Piece;
import com.dalnolin.blocks.tangram.shapes.VertexShape;
import com.obbevel.common.grid.Cell;
import com.obbevel.common.sound.SoundId;
import com.obbevel.common.sound.SoundPlayer;
import com.obbevel.common.storage.GameStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Level 1 (the default 3 x 3 level) played by touch events on the board view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PlayLevelTest {

    /**
     * The running activity, started fresh for each test.
     */
    private Blocks3D game;
    /**
     * The game's renderer, whose origin, cell size and board the helpers use to turn board cells
     * into screen points.
     */
    private BlockRenderer renderer;
    /**
     * The level's first figure, the L.
     */
    private Figure lFigure;
    /**
     * The level's second figure, the square.
     */
    private Figure square;

    @Before
    public void startLevelOne() {
        game = TestGame.start().get();
        renderer = game.renderer;
        // In level 1, index 0 is the L and index 1 the square.
        lFigure = game.currentLevel.getFigures().get(0);
        square = game.currentLevel.getFigures().get(1);
    }

    @Test
    public void dragLightsFreeCellsDropSnapsAndTapTakesBack() throws Exception {
        // At (1, 1) the L would reach row 3 of the 3 x 3 board, so no cell lights up and the drop
        // sends it back.
        float[] offBoard = drag(lFigure, 1, 1);
        assertTrue(game.glView.selectedCells.isEmpty());
        touch(MotionEvent.ACTION_UP, offBoard);
        assertAtStart(lFigure);

        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibrator is idle before the drop, so the vibration checked later comes from placing.
        assertFalse(shadowOf(vibrator).isVibrating());
        float[] onBoard = drag(lFigure, 0, 0);
        List<Piece> cells = pieces(0, 0, 1, 0, 2, 0, 0, 1);
        // Compared as sets, because only which cells light up matters, not their order.
        assertEquals(new HashSet<>(cells), new HashSet<>(game.glView.selectedCells));
        touch(MotionEvent.ACTION_UP, onBoard);

        assertTrue(lFigure.isPlaced());
        for (int i = 0; i < 4; i++) {
            VertexShape shape = lFigure.getShapes().get(i);
            Cell cell = lFigure.getCells().get(i);
            // pieceAt takes the column first; a cell's getY is its column and getX its row.
            Piece piece = renderer.getBoard().pieceAt(cell.getY(), cell.getX());
            assertSame(piece, shape.getParent());
            assertTrue(piece.isLocked());
            // Each shape snaps onto the position of its board piece, within 1e-5 world units.
            assertEquals(piece.getX(), shape.getX(), 1e-5f);
            assertEquals(piece.getY(), shape.getY(), 1e-5f);
        }
        assertTrue(game.glView.selectedCells.isEmpty());
        int placeSound = game.getSoundResId(SoundId.SOUND_BLOW_ELEM);
        // Placing plays SOUND_BLOW_ELEM in the SoundPool and vibrates for 40 ms.
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(placeSound));
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(40, shadowOf(vibrator).getMilliseconds());

        // A tap on a placed shape takes the whole figure back: unplaced, at its start, with all
        // four pieces unlocked.
        float[] placed = screen(lFigure.getShapes().get(0));
        touch(MotionEvent.ACTION_DOWN, placed);
        touch(MotionEvent.ACTION_UP, placed);
        assertFalse(lFigure.isPlaced());
        assertAtStart(lFigure);
        for (Piece piece : cells) {
            assertFalse(piece.isLocked());
        }
    }

    @Test
    public void fillingTheBoardWinsAndBuildsLevelTwo() {
        Level levelOne = game.currentLevel;
        GameStorage storage = new GameStorage(game, "blocks3D");
        int games = storage.getTotalSavedGames();
        int score = storage.getTotalSavedScore();

        // The L at (0, 0) covers (0,0), (1,0), (2,0) and (0,1); the square at (1, 1) covers the
        // rest of the cells used.
        touch(MotionEvent.ACTION_UP, drag(lFigure, 0, 0));
        touch(MotionEvent.ACTION_UP, drag(square, 1, 1));

        assertEquals("Level 1 done!", popupText());
        // After 2620 ms the win has been saved: one more game, the level's target score added, and
        // level 2 built with three figures.
        TestGame.idle(2620);
        assertEquals(games + 1, storage.getTotalSavedGames());
        assertEquals(score + levelOne.getTargetScore(), storage.getTotalSavedScore());
        assertNotSame(levelOne, game.currentLevel);
        assertEquals(3, game.currentLevel.getFigures().size());
        assertEquals("LEVEL 2", game.levelText.getText().toString());
    }

    @Test
    public void squareFirstLosesAndIsTakenBack() {
        // At (1, 0) the square covers (1,0), (1,1), (2,0) and (2,1), leaving the L nowhere to go.
        touch(MotionEvent.ACTION_UP, drag(square, 1, 0));
        assertTrue(square.isPlaced());

        assertEquals("No room left. Try again!", popupText());
        // After 1500 ms the loss takes the square back and unlocks its pieces.
        TestGame.idle(1500);
        assertFalse(square.isPlaced());
        assertAtStart(square);
        assertTrue(game.glView.placedFigures.isEmpty());
        for (Piece piece : pieces(1, 0, 1, 1, 2, 0, 2, 1)) {
            assertFalse(piece.isLocked());
        }
    }

    @Test
    public void bigLevelKeepsEveryFigureInViewAndPickable() {
        // 3000 saved games reach a level with more than six rows; startRenderer then runs the
        // renderer setup, so the shapes have their laid-out positions.
        new GameStorage(game, "blocks3D").setTotalSavedGames(3000);
        game.loadCurrentLevel();
        TestGame.startRenderer(game);
        assertTrue(game.currentLevel.getRowCount() > 6);
        for (VertexShape shape : game.renderer.getShapes()) {
            float[] point = screen(shape);
            // Between the 300 px top bar and the 150 px banner.
            assertTrue(point[0] > 0 && point[0] < TestGame.WIDTH && point[1] > 300 && point[1] < TestGame.HEIGHT - 150);
            // Picking at a shape's screen point must hit the same figure; only the owner is
            // compared, not the exact shape.
            assertSame(shape.getOwner(), game.renderer.pickShape(point[0], point[1], 0, 0).getOwner());
        }
    }

    /**
     * Picks the figure by its first shape and moves it in 10 equal steps so that its cell (0, 0)
     * lies over board cell (row, column); each move lights the cells for the place it reaches.
     * Returns the point to lift at.
     */
    private float[] drag(Figure figure, int row, int column) {
        Cell cell = figure.getCells().get(0);
        float[] from = screen(figure.getShapes().get(0));
        // Screen x grows with the column, while world y falls as the row grows, hence the minus
        // for rows.
        float[] to = screen(renderer.originX + (column + cell.getY()) * renderer.cellSize,
                renderer.originY - (row + cell.getX()) * renderer.cellSize);
        touch(MotionEvent.ACTION_DOWN, from);
        for (int step = 1; step <= 10; step++) {
            // Linear steps: step 5 is the midpoint, and step 10 lands exactly on the target.
            touch(MotionEvent.ACTION_MOVE, new float[]{from[0] + (to[0] - from[0]) * step / 10,
                    from[1] + (to[1] - from[1]) * step / 10});
        }
        return to;
    }

    private void touch(int action, float[] point) {
        // Down time and event time are both 0; recycle returns the event to the pool once it has
        // been dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, point[0], point[1], 0);
        game.glView.dispatchTouchEvent(event);
        event.recycle();
    }

    private static float[] screen(VertexShape shape) {
        return screen(shape.getX(), shape.getY());
    }

    // The renderer's ortho view: 2.3 x 2.7 world units on 1080 x 1920 px.
    private static float[] screen(float x, float y) {
        // Example: world (0, 0) maps to (1.15 * 1080 / 2.3, 1.35 * 1920 / 2.7) = (540, 960), the
        // screen centre; screen y grows as world y falls.
        return new float[]{(x + 1.15f) * TestGame.WIDTH / 2.3f, (1.35f - y) * TestGame.HEIGHT / 2.7f};
    }

    /** The board pieces at the given (row, column) pairs. */
    private List<Piece> pieces(int... rowColumn) {
        List<Piece> pieces = new ArrayList<>();
        for (int i = 0; i < rowColumn.length; i += 2) {
            // The pairs are given as row then column, while pieceAt takes the column first.
            pieces.add(renderer.getBoard().pieceAt(rowColumn[i + 1], rowColumn[i]));
        }
        return pieces;
    }

    private static void assertAtStart(Figure figure) {
        for (VertexShape shape : figure.getShapes()) {
            assertNull(shape.getParent());
            // Position strings are compared, so any float difference fails with a readable
            // message.
            assertEquals(Arrays.toString(new float[]{shape.getStartX(), shape.getStartY(), shape.getStartZ()}),
                    Arrays.toString(new float[]{shape.getX(), shape.getY(), shape.getZ()}));
        }
    }

    private static String popupText() {
        // The latest popup window recorded for the application; it must still be showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return ((TextView) popup.getContentView()).getText().toString().trim();
    }

    private static SoundPool soundPool() throws Exception {
        // Reflection reads the singleton's private soundPool, so its shadow can report which
        // sounds were played.
        Field field = SoundPlayer.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(SoundPlayer.getInstance());
    }
}
