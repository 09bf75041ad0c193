/*
 * Figure whose cell list setPoints fills by copying the given cells into its own vector.
 */
package com.dalnolin.blocks.tangram.level;

import java.util.Vector;

import com.obbevel.common.grid.Cell;

public class Piece extends Figure {

	@Override
	protected void initPoints() {
		points = new Vector<Cell>();
	}

	public void setPoints(Vector<Cell> points) {
		this.points.clear();
		this.points.addAll(points);
	}

}
