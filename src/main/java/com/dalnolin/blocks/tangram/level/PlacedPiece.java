/*
 * Pairs a figure with its offset; the Position is shared, so in-place shifts from toColorGrid show
 * here.
 */
package com.dalnolin.blocks.tangram.level;

public class PlacedPiece {

	Figure piece;

	LevelGenerator.Position position;

	public PlacedPiece(Figure piece, LevelGenerator.Position position) {
		this.piece = piece;

		this.position = position;
	}

	public LevelGenerator.Position getPosition() {
		return position;
	}

}
