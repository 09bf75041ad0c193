/*
 * Abstract base for a puzzle piece: a cell list, the view it is drawn with, the shapes it is built
 * from and a placed flag. The constructor calls initPoints before a subclass's own field
 * initializers run, so the subclass prepares the cell list there, and the anchor and max helpers
 * scan that list.
 */
package com.dalnolin.blocks.tangram.level;

import java.util.Vector;

import com.obbevel.common.grid.Cell;
import com.obbevel.common.ui.View;
import com.dalnolin.blocks.tangram.shapes.VertexShape;

public abstract class Figure {

	View view;

	Vector<VertexShape> pieces = new Vector<VertexShape>();

	boolean placed = false;
	boolean dirty = false;

	Vector<Cell> points = new Vector<Cell>();

	public Vector<Cell> getCells() {
		return points;
	}

	public Figure() {
		initPoints();
	}

	public boolean isPlaced() {
		return placed;
	}

	public void setPlaced(boolean placed) {
		this.placed = placed;
	}

	protected abstract void initPoints();

	public void setPieces(Vector<VertexShape> pieces) {
		this.pieces = pieces;
	}

	public Vector<VertexShape> getShapes() {
		return pieces;
	}

	/**
	 * Returns the index of the first cell with the smallest Y, e.g. cells (2,1),(0,0),(1,0) give
	 * 1; an empty list gives 0.
	 */
	public int getAnchorXIndex() {
		int topIndex = 0;
		int min = Integer.MAX_VALUE;

		for (int x = 0; x < points.size(); x++) {
			if (points.get(x).getY() < min) {
				min = points.get(x).getY();
				topIndex = x;
			}
		}

		return topIndex;

	}

	/**
	 * Same scan on X: the index of the first cell with the smallest X.
	 */
	public int getAnchorYIndex() {
		int topIndex = 0;
		int min = Integer.MAX_VALUE;

		for (int x = 0; x < points.size(); x++) {
			if (points.get(x).getX() < min) {
				min = points.get(x).getX();
				topIndex = x;
			}
		}

		return topIndex;
	}

	/**
	 * Starts from 0, so an empty list or all-negative X values give 0.
	 */
	public int findMaxX() {
		int max = 0;

		for (int x = 0; x < points.size(); x++) {
			if (max < points.get(x).getX()) {
				max = points.get(x).getX();
			}

		}

		return max;
	}

	/**
	 * Returns the same live vector as getCells.
	 */
	public Vector<Cell> getPointList() {
		return points;
	}

	public int getCellCount() {
		return points.size();
	}

	@Override
	public String toString() {
		String s = "Figure " + getCellCount() + " points=" + getPointList();
		return s;
	}

	public void setView(View v) {
		this.view = v;
	}

	public View getView() {
		return view;
	}

}
