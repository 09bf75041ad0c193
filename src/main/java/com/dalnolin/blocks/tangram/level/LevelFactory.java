/*
 * Builds the fixed first level: a three-by-three board with one shaded corner, covered exactly by
 * a four-cell L and a two-by-two square. Each figure gets a distinct random colour from the
 * generator's colour set, and a placement puts cell (x, y) at colorRows[column + x][row + y].
 */
package com.dalnolin.blocks.tangram.level;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

import com.obbevel.common.grid.Cell;
import com.obbevel.common.ui.View;

public class LevelFactory {

	public static Level createDefaultLevel() {

		ArrayList<View> row1 = new ArrayList<>();
		row1.add(View.BALL_0);
		row1.add(View.BALL_0);
		row1.add(View.SHADOW);

		ArrayList<View> row2 = new ArrayList<>();

		row2.add(View.BALL_0);
		row2.add(View.BALL_0);
		row2.add(View.BALL_0);

		ArrayList<ArrayList<View>> colorRows = new ArrayList<>();
		colorRows.add(row1);
		colorRows.add(row2);
		// The third row copies the second, so the board reads B B S / B B B / B B B, with the
		// SHADOW at row 0, column 2.
		colorRows.add((ArrayList<View>) row2.clone());

		ArrayList<Figure> figures = new ArrayList<>();

		Piece lFigure = new Piece();
		Vector<Cell> points = new Vector<Cell>();
		points.add(new Cell(0, 0));
		points.add(new Cell(0, 1));
		points.add(new Cell(1, 0));
		points.add(new Cell(2, 0));
		lFigure.setPoints(points);
		figures.add(lFigure);

		Piece square = new Piece();
		Vector<Cell> squarePoints = new Vector<Cell>();
		squarePoints.add(new Cell(1, 0));
		squarePoints.add(new Cell(0, 0));
		squarePoints.add(new Cell(1, 1));
		squarePoints.add(new Cell(0, 1));
		square.setPoints(squarePoints);
		figures.add(square);

		Vector<View> viewLoad = new Vector<View>();
		viewLoad.addAll(LevelGenerator.ballColors);

		Random rnd = new Random();
		lFigure.setView(viewLoad.remove(rnd.nextInt(viewLoad.size())));
		square.setView(viewLoad.remove(rnd.nextInt(viewLoad.size())));

		ArrayList<PlacedPiece> solutionCells = new ArrayList<>();

		// The L covers column 0 of rows 0 to 2 plus row 0, column 1; the square at (1,1) fills
		// rows 1 to 2, columns 1 to 2, leaving only the shaded cell free.
		solutionCells.add(new PlacedPiece(lFigure, new LevelGenerator.Position(0, 0)));
		solutionCells.add(new PlacedPiece(square, new LevelGenerator.Position(1, 1)));

		return new Level(colorRows, figures, solutionCells);
	}
}
