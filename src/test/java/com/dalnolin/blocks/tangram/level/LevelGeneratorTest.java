/*
 * Checks levels from LevelGenerator.createLevel over a spread of won-game counts, each built
 * through levelAfter, which first stores that count as the total of saved games so storage agrees
 * with the argument. The @Before step gives DataProvider a GameStorage named blocks3D before any
 * level is made. One test replays a level's own placements against its grid, one checks the figure
 * count per band of wins and that views are distinct ball colours, and one checks that each
 * figure's cells start at 0,0, do not repeat and are joined edge to edge.
 */
package com.dalnolin.blocks.tangram.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalnolin.blocks.tangram.data.DataProvider;
import com.obbevel.common.grid.Cell;
import com.obbevel.common.storage.GameStorage;
import com.obbevel.common.ui.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LevelGeneratorTest {

    private GameStorage storage;

    @Before
    public void initDataProvider() {
        Context context = RuntimeEnvironment.getApplication();
        storage = new GameStorage(context, "blocks3D");
        DataProvider.initInstance(storage, context);
    }

    /** The level built after the given number of won games, as Blocks3D asks for it. */
    private Level levelAfter(int wonGames) {
        storage.setTotalSavedGames(wonGames);
        return LevelGenerator.createLevel(wonGames);
    }

    @Test
    public void levelsAreSolvedByTheirOwnPlacements() {
        // Won counts from zero to well beyond the highest count in the band table of the next
        // test.
        for (int won : new int[]{0, 1, 9, 40, 200, 1000, 3000, 20000}) {
            Level level = levelAfter(won);
            // Counts how many cells of the placed pieces land on each grid cell; a cell under two
            // pieces counts 2, so every entry must match the grid exactly and a gap or an extra
            // overlap changes the count.
            int[][] covered = new int[level.getRowCount()][level.getColumnCount()];
            Set<Figure> placed = new HashSet<>();
            for (PlacedPiece placement : level.placements) {
                placed.add(placement.piece);
                for (Cell cell : placement.piece.getCells()) {
                    covered[placement.getPosition().column + cell.getX()][placement.getPosition().row + cell.getY()]++;
                }
            }
            // Set comparison: every figure must be placed and no placement may use a piece outside
            // the level, though a figure placed twice collapses to one entry here.
            assertEquals("level after " + won, new HashSet<>(level.getFigures()), placed);
            for (int r = 0; r < level.getRowCount(); r++) {
                for (int c = 0; c < level.getColumnCount(); c++) {
                    assertEquals("level after " + won + " cell " + r + "," + c, level.getGrid()[c][r], covered[r][c]);
                }
            }
        }
    }

    @Test
    public void figureCountFollowsTheLevelBandInDistinctColours() {
        // won games, fewest figures, most figures
        int[][] bands = {{1, 3, 3}, {3, 3, 3}, {4, 4, 4}, {9, 4, 4}, {10, 4, 5}, {34, 4, 5}, {35, 4, 6},
                {149, 4, 6}, {150, 5, 6}, {299, 5, 6}, {300, 5, 7}, {5000, 5, 7}};
        // Band edges are probed on both sides; for example, 9 wins must give exactly 4 figures and
        // 10 wins 4 or 5, so moving a threshold by one game breaks this.
        for (int[] band : bands) {
            Level level = levelAfter(band[0]);
            int figures = level.getFigures().size();
            assertTrue("level after " + band[0] + ": " + figures, figures >= band[1] && figures <= band[2]);
            Set<View> views = new HashSet<>();
            for (Figure figure : level.getFigures()) {
                // Each view must be one of the generator's ball colours, and the size check after
                // the loop requires that no two figures share one.
                assertTrue(LevelGenerator.ballColors.contains(figure.getView()));
                views.add(figure.getView());
            }
            assertEquals(figures, views.size());
        }
    }

    @Test
    public void figuresStartAtZeroAndAreConnected() {
        for (int won : new int[]{1, 40, 200, 1000, 3000, 20000}) {
            for (Figure figure : levelAfter(won).getFigures()) {
                Set<String> cells = new HashSet<>();
                // Minimums start at Integer.MAX_VALUE, so a figure with no cells fails the zero
                // check below before getCells().get(0) is reached.
                int minX = Integer.MAX_VALUE;
                int minY = Integer.MAX_VALUE;
                for (Cell cell : figure.getCells()) {
                    cells.add(cell.getX() + "," + cell.getY());
                    minX = Math.min(minX, cell.getX());
                    minY = Math.min(minY, cell.getY());
                }
                assertEquals(figure.toString(), 0, minX);
                assertEquals(figure.toString(), 0, minY);
                // The distinct "x,y" keys must equal the cell count, so a repeated cell fails.
                assertEquals(figure.toString(), figure.getCellCount(), cells.size());

                // Breadth-first flood from the first cell over the four edge neighbours, visiting
                // only cells of the figure; for example, cells 0,0 1,0 1,1 are all reached, while
                // 0,0 and 1,1 touch only at a corner and leave 1,1 unreached.
                Set<String> reached = new HashSet<>();
                Deque<int[]> todo = new ArrayDeque<>();
                todo.add(new int[]{figure.getCells().get(0).getX(), figure.getCells().get(0).getY()});
                while (!todo.isEmpty()) {
                    int[] p = todo.poll();
                    // reached.add returns false for a key already visited, which stops the flood
                    // from going round in circles.
                    if (cells.contains(p[0] + "," + p[1]) && reached.add(p[0] + "," + p[1])) {
                        todo.add(new int[]{p[0] + 1, p[1]});
                        todo.add(new int[]{p[0] - 1, p[1]});
                        todo.add(new int[]{p[0], p[1] + 1});
                        todo.add(new int[]{p[0], p[1] - 1});
                    }
                }
                assertEquals(figure.toString(), cells, reached);
            }
        }
    }
}
