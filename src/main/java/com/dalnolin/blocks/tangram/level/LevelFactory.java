package com.dalnolin.blocks.tangram.level;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

import com.obbevel.common.grid.Cell;
import com.obbevel.common.ui.View;

public class LevelFactory {

	/**
	 * Fixed 3x3 level with the outer list indexed by x, as toColorGrid produces. The L piece at
	 * (0,0) and the square at (1,1) cover every cell except x 0, y 2, which is the SHADOW.
	 */
	public static Level createDefaultLevel() {

		ArrayList<View> row1 = new java.util.ArrayList<>();
		row1.add(View.BALL_0);
		row1.add(View.BALL_0);
		row1.add(View.SHADOW);

		ArrayList<View> row2 = new java.util.ArrayList<>();

		row2.add(View.BALL_0);
		row2.add(View.BALL_0);
		row2.add(View.BALL_0);

		ArrayList<ArrayList<View>> colorRows = new java.util.ArrayList<>();
		colorRows.add(row1);
		colorRows.add(row2);
		// Cloned so the third row is not the same list as the second.
		colorRows.add((ArrayList<View>) row2.clone());

		ArrayList<Figure> cells = new java.util.ArrayList<>();

		Piece triangleDown = new Piece();
		Vector<Cell> points = new Vector<Cell>();
		points.add(new Cell(0, 0));
		points.add(new Cell(0, 1));
		points.add(new Cell(1, 0));
		points.add(new Cell(2, 0));
		triangleDown.setPoints(points);
		cells.add(triangleDown);

		Piece triangleDown2 = new Piece();
		Vector<Cell> points2 = new Vector<Cell>();
		points2.add(new Cell(1, 0));
		points2.add(new Cell(0, 0));
		points2.add(new Cell(1, 1));
		points2.add(new Cell(0, 1));
		triangleDown2.setPoints(points2);
		cells.add(triangleDown2);

		Vector<View> viewLoad = new Vector<View>();
		viewLoad.addAll(LevelGenerator.ballColors);

		Random rnd = new Random();
		// Views are drawn without replacement, so the two pieces differ.
		triangleDown.setView(viewLoad.remove(rnd.nextInt(viewLoad.size())));
		triangleDown2.setView(viewLoad.remove(rnd.nextInt(viewLoad.size())));

		ArrayList<PlacedPiece> solution_cells = new java.util.ArrayList<>();

		solution_cells.add(new PlacedPiece(triangleDown, new LevelGenerator.Position(0, 0)));
		solution_cells.add(new PlacedPiece(triangleDown2, new LevelGenerator.Position(1, 1)));

		return new Level(colorRows, cells, solution_cells);
	}
}
