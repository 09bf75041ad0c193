package com.dalnolin.blocks.tangram.level;

/**
 * Pairs a figure with its offset. toColorGrid rewrites that offset in place.
 */
public class PlacedPiece {

	Figure piece;

	LevelGenerator.Position cell;

	public PlacedPiece(Figure piece, LevelGenerator.Position position) {
		this.piece = piece;

		cell = position;
	}

	public LevelGenerator.Position getCell() {
		return cell;
	}

}
