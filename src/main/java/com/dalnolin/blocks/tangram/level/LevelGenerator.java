/*
 * Generates random puzzle levels by growing random polyominoes, packing them edge to edge into a
 * square counter grid and trimming that grid into rows of views. createLevel returns the fixed
 * first level for type 0; otherwise buildLevel retries with fewer figures and a 7-wide grid when
 * packing fails. Every shape, count and position choice comes from nextRandom, a deterministic
 * sequence driven by the level and the static randomCounter, while only figure colours use
 * java.util.Random. generateLevel resets the counter, so the same level number reproduces the same
 * shapes and layout.
 */
package com.dalnolin.blocks.tangram.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import com.obbevel.common.grid.Cell;
import com.obbevel.common.ui.View;
import com.dalnolin.blocks.tangram.data.DataProvider;

public class LevelGenerator {

    /**
     * The eight colours a figure can take; randomFigures gives each figure a distinct one, so a
     * level can hold at most eight figures.
     */
    public static Set<View> ballColors = new HashSet<View>();
    /**
     * Shared by every nextRandom call and advanced once per draw, so the order of draws decides
     * every result.
     */
    private static int randomCounter;

    static {
        ballColors.add(View.BALL_1);
        ballColors.add(View.BALL_2);
        ballColors.add(View.BALL_3);
        ballColors.add(View.BALL_4);
        ballColors.add(View.BALL_5);

        ballColors.add(View.BONUS_0);
        ballColors.add(View.BONUS_1);
        ballColors.add(View.BONUS_2);

        randomCounter = 1;
    }

    public static Level createLevel(int type) {
        return createLevel(type, false);
    }

    /**
     * Any exception from building retries through buildLevel without resetting the counter, so the
     * retry continues the sequence instead of repeating the failed draws.
     */
    public static Level createLevel(int type, boolean safe) {
        Level newLevel;
        try {
            if (0 == type) {
                newLevel = LevelFactory.createDefaultLevel();
            } else if (safe) {
                newLevel = buildLevel(DataProvider.getInstance().getMaxLevel());
            } else {
                newLevel = generateLevel(DataProvider.getInstance().getMaxLevel());
            }
        } catch (Exception e) {
            newLevel = createLevel(type, true);
        }

        return newLevel;
    }

    private static Level generateLevel(int maxLevel) {
        randomCounter = 0;
        return buildLevel(maxLevel);
    }

    /**
     * Three stages: up to 100 tries at the chosen count and grid size, then up to 20 tries with
     * fewer figures on a 7x7 grid, then one try with fewer still. E.g. 7 figures on an 8x8 grid
     * fall back to 6, then 5.
     */
    private static Level buildLevel(int maxLevel) {
        int figureCount = pickPieceCount();
        int startSize = gridSizeFor(figureCount);
        ArrayList<PlacedPiece> solutionCells;

        ArrayList<Figure> figures;
        int tries = 0;
        do {
            solutionCells = new ArrayList<>();
            figures = randomFigures(figureCount, maxLevel);
            // placeAll removes the figures it packs from this list, so the Level keeps a shallow
            // copy of all of them, and an empty list afterwards is the success test.
            @SuppressWarnings("unchecked")
            ArrayList<Figure> copy = (ArrayList<Figure>) figures.clone();
            int[][] filledCells = new int[startSize][startSize];

            solutionCells = placeAll(filledCells, figures, false, maxLevel);

            if (figures.size() == 0) {
                return new Level(toColorGrid(filledCells, solutionCells), copy, solutionCells);
            }
            tries++;
        } while (figures.size() > 0 && tries < 100);
        // Counts above 7 drop by 3, e.g. 8 becomes 5; smaller counts drop by 1.
        figureCount = figureCount > 7 ? figureCount - 3 : figureCount - 1;
        startSize = 7;
        tries = 0;
        do {
            solutionCells = new ArrayList<>();
            figures = randomFigures(figureCount, maxLevel);
            @SuppressWarnings("unchecked")
            ArrayList<Figure> copy = (ArrayList<Figure>) figures.clone();
            int[][] filledCells = new int[startSize][startSize];
            solutionCells = placeAll(filledCells, figures, false, maxLevel);

            if (figures.size() == 0) {
                return new Level(toColorGrid(filledCells, solutionCells), copy, solutionCells);
            }
            tries++;
        } while (figures.size() > 0 && tries < 20);

        if (figures.size() > 0) {
            figureCount = figureCount > 6 ? figureCount - 2 : figureCount - 1;
            figures = randomFigures(figureCount, maxLevel);
            @SuppressWarnings("unchecked")
            ArrayList<Figure> copy = (ArrayList<Figure>) figures.clone();

            int[][] filledCells = new int[startSize][startSize];
            solutionCells = placeAll(filledCells, figures, false, maxLevel);
            return new Level(toColorGrid(filledCells, solutionCells), copy, solutionCells);
        } else {
            throw new IllegalStateException("Can't gen level");
        }

    }

    /**
     * Marks cells in gridCellsInt as it goes and returns the placements, or null as soon as a
     * figure fits nowhere, leaving the unplaced figures in the list. Figure 0 is centred and the
     * rest go in reverse list order, each to its best-scoring spot.
     */
    private static ArrayList<PlacedPiece> placeAll(int[][] gridCellsInt, ArrayList<Figure> figures, boolean overlapping,
            int maxLevel) {
        ArrayList<PlacedPiece> solutionCells = new ArrayList<>();
        // first figure goes to the centre of the grid
        Position position = centerOffset(gridCellsInt, figures.get(0));
        if (position.column < 0 || position.row < 0) {
            return null;
        }

        markCells(gridCellsInt, figures.get(0), position);
        solutionCells.add(new PlacedPiece(figures.get(0), position));
        figures.remove(0);

        // Walking backwards lets figures.remove(i) drop the placed figure without shifting the
        // indices still to visit.
        for (int i = figures.size() - 1; i >= 0; i--) {

            position = findBestPosition(gridCellsInt, figures.get(i), overlapping, maxLevel);
            if (null == position || position.column < 0 || position.row < 0) {
                return null;
            }

            markCells(gridCellsInt, figures.get(i), position);
            solutionCells.add(new PlacedPiece(figures.get(i), position));
            figures.remove(i);

        }
        return solutionCells;
    }

    /**
     * Scans every offset (i, j), keeps all offsets tied for the best positive score and draws one
     * with randomIndex. A score of 0 means touching nothing already placed, so such a spot is
     * never chosen; this keeps the packed cells one connected block. Returns null when no offset
     * scores above 0.
     */
    private static Position findBestPosition(int[][] gridCellsInt, Figure piece, boolean overlapping, int maxLevel) {

        Vector<Position> positions = new Vector<Position>();
        int maxScore = -1;
        for (int i = 0; i < gridCellsInt.length; i++) {
            for (int j = 0; j < gridCellsInt[i].length; j++) {
                int score = scorePosition(gridCellsInt, i, j, piece, overlapping);

                if (score > 0 && (score > maxScore || maxScore == -1)) {
                    maxScore = score;
                    positions.removeAllElements();
                    positions.add(new Position(i, j));
                } else if (score != -1 && score == maxScore) {
                    maxScore = score;
                    positions.add(new Position(i, j));
                }
            }
        }

        if (positions.size() == 0) {
            return null;
        }

        return positions.get(randomIndex(positions.size(), maxLevel));

    }

    /**
     * Returns -1 when any cell would leave the grid or land on a blocked cell, else the sum of
     * filled orthogonal neighbours over the figure's cells. Without overlap any filled cell
     * blocks, and with overlap only counts above 4 do. The figure's own cells are not marked yet,
     * so a flat 1x2 figure lying on top of a placed 1x2 bar scores 1 + 1 = 2. Both bounds use
     * gridCellsInt.length, so the grid must be square.
     */
    private static int scorePosition(int[][] gridCellsInt, int i, int j, Figure piece, boolean overlapping) {
        int cellsLength = gridCellsInt.length;
        int score = 0;
        for (Cell p : piece.getPointList()) {

            if (p.getY() + i >= cellsLength) {
                score = -1;
                break;
            }
            if (p.getX() + j >= cellsLength) {
                score = -1;
                break;
            }
            if (overlapping && gridCellsInt[p.getY() + i][p.getX() + j] > 4) {
                score = -1;
                break;
            } else if (!overlapping && gridCellsInt[p.getY() + i][p.getX() + j] > 0) {
                score = -1;
                break;
            } else {
                int localScore = countNeighbors(gridCellsInt, p.getY() + i, p.getX() + j);
                score += localScore;
            }

        }
        return score;
    }

    /**
     * The x bound also uses gridCellsInt.length, so the grid is assumed square; edge cells simply
     * have fewer neighbours to count.
     */
    private static int countNeighbors(int[][] gridCellsInt, int y, int x) {
        int neigh = 0;
        if (y - 1 >= 0) {
            neigh += gridCellsInt[y - 1][x] > 0 ? 1 : 0;
        }
        if (x - 1 >= 0) {
            neigh += gridCellsInt[y][x - 1] > 0 ? 1 : 0;
        }
        if (y + 1 < gridCellsInt.length) {
            neigh += gridCellsInt[y + 1][x] > 0 ? 1 : 0;
        }
        if (x + 1 < gridCellsInt.length) {
            neigh += gridCellsInt[y][x + 1] > 0 ? 1 : 0;
        }
        return neigh;
    }

    /**
     * Indexes as [column + y][row + x], the same layout scorePosition tests at (i, j); a count
     * rises above 1 only where figures overlap.
     */
    private static void markCells(int[][] gridCellsInt, Figure piece, Position position) {
        for (Cell p : piece.getPointList()) {
            gridCellsInt[position.column + p.getY()][position.row + p.getX()]++;
        }

    }

    private static Position centerOffset(int[][] gridCellsInt, Figure piece) {
        Position size = bounds(piece);

        // E.g. an 8x8 grid and a figure spanning Y 0..2 gives offset (8-2)/2 = 3. A figure reaching
        // past the last index gets -1, which placeAll rejects.
        return new Position(size.column < gridCellsInt.length ? (gridCellsInt.length - size.column) / 2 : -1,
                size.row < gridCellsInt[0].length ? (gridCellsInt[0].length - size.row) / 2 : -1);
    }

    /**
     * Returns the largest Y as column and the largest X as row, matching the [column][row] order
     * markCells uses; growFigure has already shifted cells to start at 0.
     */
    private static Position bounds(Figure piece) {
        int maxY = 0, maxX = 0;
        for (Cell p : piece.getPointList()) {
            if (p.getY() > maxY) {
                maxY = p.getY();
            }
            if (p.getX() > maxX) {
                maxX = p.getX();
            }
        }

        return new Position(maxY, maxX);
    }

    /**
     * Output row i holds gridCellsInt[j][i] for each j, so the board comes out transposed, which
     * is why the placements later swap column and row. A count of 1 becomes BALL_0, 2 to 5 become
     * LEVEL_1 to LEVEL_4, and anything else becomes SHADOW.
     */
    private static ArrayList<ArrayList<View>> toColorGrid(int[][] gridCellsInt, ArrayList<PlacedPiece> placements) {
        boolean leftStart = true;
        int leftOffsetToCut = 0;

        int topOffsetToCut = 0;
        ArrayList<ArrayList<View>> gridCells = new ArrayList<>();
        for (int i = 0; i < gridCellsInt.length; i++) {
            ArrayList<View> row = new ArrayList<>();
            boolean canAddRow = true;
            for (int j = 0; j < gridCellsInt[i].length; j++) {

                if (gridCellsInt[j][i] == 1) {
                    row.add(View.BALL_0);
                } else if (gridCellsInt[j][i] == 2) {
                    row.add(View.LEVEL_1);
                } else if (gridCellsInt[j][i] == 3) {
                    row.add(View.LEVEL_2);
                } else if (gridCellsInt[j][i] == 4) {
                    row.add(View.LEVEL_3);
                } else if (gridCellsInt[j][i] == 5) {
                    row.add(View.LEVEL_4);
                } else {
                    row.add(View.SHADOW);
                }
                if (gridCellsInt[j][i] > 0) {
                    canAddRow = false;
                    leftStart = false;
                }
            }
            // Rows with no filled cell are dropped, but only those before the first filled row are
            // counted, since leftStart turns false there; trailing empty rows vanish uncounted.
            if (!canAddRow) {
                gridCells.add(row);
            } else {
                if (leftStart) {
                    leftOffsetToCut++;
                }
            }

        }

        // clear from end
        leftStart = true;
        topOffsetToCut = 0;
        if (gridCells.size() > 0) {
            // Columns are scanned from the last one down, so removing column i leaves the indices
            // still to check unchanged. All-SHADOW columns are removed, and topOffsetToCut counts
            // only those found after a filled column, which are the leading ones at low indices.
            for (int i = gridCells.get(0).size() - 1; i > -1; i--) {

                boolean emptyColumn = true;
                for (int j = 0; j < gridCells.size(); j++) {
                    if (gridCells.get(j).get(i) != View.SHADOW) {
                        emptyColumn = false;
                        leftStart = false;
                        break;
                    }

                }

                if (emptyColumn == true && gridCells.size() > 0) {
                    for (int j = 0; j < gridCells.size(); j++) {
                        gridCells.get(j).remove(i);
                    }
                    if (!leftStart) {
                        topOffsetToCut++;
                    }
                }
            }
        }

        // place shapes
        for (PlacedPiece piece : placements) {
            int oldColumn = piece.getPosition().column;
            piece.getPosition().setColumn(piece.getPosition().row);
            piece.getPosition().setRow(oldColumn);
        }

        // Example: a figure marked at column 3, row 2 becomes column 2, row 3 after the swap; with
        // two leading rows and three leading columns cut, it ends at (0, 0). The Position objects
        // change in place, so the caller's PlacedPiece objects see the shift.
        for (PlacedPiece piece : placements) {
            int x = piece.getPosition().column - leftOffsetToCut;
            int y = piece.getPosition().row - topOffsetToCut;
            piece.getPosition().setColumn(x);
            piece.getPosition().setRow(y);
        }

        return gridCells;
    }

    /**
     * Draws each figure's colour without replacement from a fresh copy of ballColors; asking for
     * more than eight figures makes Random.nextInt(0) throw.
     */
    private static ArrayList<Figure> randomFigures(int max, int maxLevel) {
        Vector<View> viewLoad = new Vector<View>();
        viewLoad.addAll(ballColors);

        ArrayList<Figure> figures = new ArrayList<Figure>(max);
        Random rnd = new Random();

        for (int i = 0; i < max; i++) {
            Figure figure = randomFigure(maxLevel);
            figure.setView(viewLoad.remove(rnd.nextInt(viewLoad.size())));
            figures.add(figure);
        }

        return figures;
    }

    /**
     * Side of the square packing grid: up to 4 figures give 5, 5 give 6, 6 give 7, and larger
     * counts give 8.
     */
    private static int gridSizeFor(int puzzleSize) {

        if (puzzleSize <= 3 || puzzleSize == 4) {
            return 5;
        } else if (puzzleSize == 5) {
            return 6;
        } else if (puzzleSize == 6) {
            return 7;
        } else {
            return 8;
        }

    }

    /**
     * Mutable grid offset; from the generator, column is the first grid index until toColorGrid
     * swaps the two values and shifts them by the trimmed edges.
     */
    public static class Position {
        public int column = -1, row = -1;

        public Position(int column, int row) {
            this.column = column;
            this.row = row;
        }

        void setColumn(int column) {
            this.column = column;
        }

        void setRow(int row) {
            this.row = row;
        }

        @Override
        public String toString() {
            return "X=" + column + ",Y=" + row;
        }
    }

    /**
     * Figure count from the current level: 3 below level 4, 4 below 10, then 4 to 5, 4 to 6, 5 to
     * 6 and finally 5 to 7 as the thresholds 35, 150 and 300 are passed.
     */
    private static int pickPieceCount() {
        int level = DataProvider.getInstance().getCurrentLevel();
        if (level < 4) {
            return 3;
        }
        if (level < 10) {
            return 4;
        }
        if (level < 35) {
            return randomIndex(2, level) + 4;
        }
        if (level < 150) {
            return randomIndex(3, level) + 4;
        }
        if (level < 300) {
            return randomIndex(2, level) + 5;
        }
        return randomIndex(3, level) + 5;
    }

    /**
     * Cell count by current level: 4 below 15, 4 or 5 below 150, and wider bases up to 3 to 8 in
     * higher bands. In those bands a 3 becomes 4 when a 0 to 99 draw beats the band's threshold,
     * and sizes above 5 are cut to 5 unless a second draw passes. Because || short-circuits, that
     * second draw happens only for sizes above 5, so the counter advances unevenly.
     */
    public static Figure randomFigure(int level) {
        if (DataProvider.getInstance().getCurrentLevel() < 15) {
            return growFigure(4, level);
        }
        if (DataProvider.getInstance().getCurrentLevel() < 150) {
            int size = randomIndex(2, level) + 4;
            return growFigure(size, level);
        }
        if (DataProvider.getInstance().getCurrentLevel() < 400) {
            int size = randomIndex(3, level) + 4;
            // Example: a base of 6 stays 6 only if the 0 to 9 draw is 0 or 1; otherwise it becomes
            // 5.
            size = size <= 5 || randomIndex(10, level) <= 1 ? size : 5;
            return growFigure(size, level);
        }
        if (DataProvider.getInstance().getCurrentLevel() < 1000) {
            int size = randomIndex(4, level) + 3;
            size = size == 3 && randomIndex(100, level) > 25 ? 4 : size;
            size = size <= 5 || randomIndex(100, level) <= 25 ? size : 5;
            return growFigure(size, level);
        }
        if (DataProvider.getInstance().getCurrentLevel() < 2000) {
            int size = randomIndex(5, level) + 3;
            size = size == 3 && randomIndex(100, level) > 25 ? 4 : size;
            size = size <= 5 || randomIndex(10, level) <= 2 ? size : 5;
            return growFigure(size, level);
        }
        if (DataProvider.getInstance().getCurrentLevel() < 4000) {
            int size = randomIndex(6, level) + 3;
            size = size == 3 && randomIndex(100, level) > 30 ? 4 : size;
            size = size <= 5 || randomIndex(100, level) <= 35 ? size : 5;
            return growFigure(size, level);
        }
        if (DataProvider.getInstance().getCurrentLevel() < 10000) {
            int size = randomIndex(6, level) + 3;
            size = size == 3 && randomIndex(100, level) > 35 ? 4 : size;
            size = size <= 5 || randomIndex(10, level) <= 3 ? size : 5;
            return growFigure(size, level);
        }
        if (DataProvider.getInstance().getCurrentLevel() < 15000) {
            int size = randomIndex(6, level) + 3;
            size = size == 3 && randomIndex(100, level) > 40 ? 4 : size;
            size = size <= 5 || randomIndex(100, level) <= 45 ? size : 5;
            return growFigure(size, level);
        }
        int size = randomIndex(6, level) + 3;
        size = size == 3 && randomIndex(100, level) > 40 ? 4 : size;
        size = size <= 5 || randomIndex(100, level) <= 4 ? size : 5;
        return growFigure(size, level);
    }

    /**
     * Grows a connected figure from (0,0) by adding one random free neighbour per step, then
     * shifts it so its smallest X and Y are 0. Example: (0,0),(-1,0),(-1,1) becomes
     * (1,0),(0,0),(0,1).
     */
    public static Figure growFigure(int size, int level) {
        Vector<Cell> points = new Vector<>();
        points.add(new Cell(0, 0));
        for (int i = 1; i < size; i++) {
            Vector<Cell> neigh = neighborsOf(points);
            points.add(neigh.get(LevelGenerator.randomIndex(neigh.size(), level)));
        }

        Vector<Cell> shifted = new Vector<>();

        // Starting the minima at 0 means only negative coordinates cause a shift.
        int minY = 0, minX = 0;
        for (Cell p : points) {
            if (p.getY() < minY) {
                minY = p.getY();
            }
            if (p.getX() < minX) {
                minX = p.getX();
            }
        }

        for (Cell p : points) {
            shifted.add(new Cell(p.getX() + minX * (-1), p.getY() + minY * (-1)));
        }

        Piece piece = new Piece();
        piece.setPoints(shifted);
        return piece;

    }

    /**
     * Returns the free cells orthogonally next to the figure that lie inside a bounding box. The
     * box starts at the origin and, after each point, widens by one on each side along any axis
     * still under 5 wide, so a single cell (0,0) gets the box -1..1 and all four of its neighbours
     * qualify.
     */
    private static Vector<Cell> neighborsOf(Vector<Cell> points) {
        int maxX = 0, maxY = 0, minX = 0, minY = 0;
        for (Cell p : points) {
            if (p.getX() < minX) {
                minX = p.getX();
            }
            if (p.getX() > maxX) {
                maxX = p.getX();
            }
            if (p.getY() < minY) {
                minY = p.getY();
            }
            if (p.getY() > maxY) {
                maxY = p.getY();
            }
            if (maxX - minX + 1 < 5) {
                minX--;
                maxX++;
            }
            if (maxY - minY + 1 < 5) {
                minY--;
                maxY++;
            }

        }

        Vector<Cell> neighbors = new Vector<>();
        for (Cell p : points) {
            if (p.getY() - 1 >= minY) {
                neighbors.add(new Cell(p.getX(), p.getY() - 1));
            }
            if (p.getX() - 1 >= minX) {
                neighbors.add(new Cell(p.getX() - 1, p.getY()));
            }
            if (p.getY() + 1 <= maxY) {
                neighbors.add(new Cell(p.getX(), p.getY() + 1));
            }
            if (p.getX() + 1 <= maxX) {
                neighbors.add(new Cell(p.getX() + 1, p.getY()));
            }
        }

        Vector<Cell> pointsToRemove = new Vector<>();

        // Only occupied cells are removed, so a free cell next to two figure cells stays in twice
        // and is twice as likely to be drawn.
        for (Cell neighbor : neighbors) {
            for (Cell p : points) {
                if (neighbor.getY() == p.getY() && neighbor.getX() == p.getX()) {
                    pointsToRemove.add(neighbor);
                }
            }
        }

        neighbors.removeAll(pointsToRemove);

        return neighbors;

    }

    /**
     * The result is in 0 to size-1, and a size of 0 throws ArithmeticException from the modulo.
     */
    private static int randomIndex(int size, int level) {
        int number = nextRandom(level);

        return number % size;
    }

    // deterministic pseudo-random number: three decimals of a value derived from the level and a running counter
    private static int nextRandom(int level) {
        randomCounter++;
        level += 2;

        double root = Math.sqrt(level);
        root += randomCounter;

        // Example: the first draw after a reset at level 0 gives sqrt((sqrt(2) + 1) · e) ≈
        // 2.56174, and the digits "561" yield 561, so every draw lies in 0 to 999.
        String value = Math.sqrt(root * Math.E) + "";
        int point = value.indexOf(".");
        int end = point + 4;
        // If the printed value had fewer than three decimals, substring would throw, and
        // createLevel's catch would then retry.
        String digits = value.substring(point + 1, end);

        return Integer.valueOf(digits);

    }

}
