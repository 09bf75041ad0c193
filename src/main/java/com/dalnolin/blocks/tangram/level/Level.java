/*
 * Puzzle level built from rows of views, the figures to place and their solution placements. The
 * constructor derives a 0/1 occupancy grid from the views, and the target score depends only on
 * the figure count.
 */
package com.dalnolin.blocks.tangram.level;

import java.util.ArrayList;

import com.obbevel.common.ui.View;
import com.dalnolin.blocks.tangram.data.DataProvider;

public class Level {

	int[][] grid;

	ArrayList<ArrayList<View>> colorRows;
	ArrayList<Figure> figures;

	ArrayList<PlacedPiece> placements;

	public Level(ArrayList<ArrayList<View>> colorRows, ArrayList<Figure> figures,
			ArrayList<PlacedPiece> placements) {
		this.colorRows = colorRows;
		this.figures = figures;
		this.placements = placements;

		buildGrid();

	}

	public int[][] getGrid() {
		return grid;
	}

	public void buildGrid() {
		// Indexed [column][row], so the first row's width sets the column count; colorRows must be
		// non-empty and every row that long.
		grid = new int[colorRows.get(0).size()][colorRows.size()];

		for (int i = 0; i < colorRows.size(); i++) {
			for (int j = 0; j < colorRows.get(i).size(); j++) {
				int flag = 0;
				// A cell counts as filled (1) unless its view is SHADOW or EMPTY.
				if (colorRows.get(i).get(j) != View.SHADOW) {
					if (colorRows.get(i).get(j) != View.EMPTY) {
						flag = 1;
					}
				}
				grid[j][i] = flag;
			}
		}
	}

	public ArrayList<Figure> getFigures() {
		return figures;
	}

	public int getRowCount() {
		return colorRows.size();
	}

	public int getColumnCount() {
		return colorRows.get(0).size();
	}

	public static int getLevelNumber() {
		return DataProvider.getInstance().getMaxLevel() + 1;
	}

	public int getTargetScore() {
		return computeTargetScore();
	}

	private int computeTargetScore() {
		// Figure count to score: up to 3 gives 1, 4 gives 3, 5 through 10 give 7, 15, 35, 80, 180
		// and 400, and 11 or more give 100.
		int score = 3;
		if (figures.size() <= 3) {
			score = 1;
		} else if (figures.size() >= 5) {
			score = figures.size() < 6 ? 7
					: figures.size() < 7 ? 15 : figures.size() < 8 ? 35 : figures.size() < 9 ? 80 : figures.size() < 10 ? 180
							: figures.size() < 11 ? 400 : 100;
		}
		return score;
	}

	public String getLevelName() {
		return getLevelNumber() + "";
	}

}
