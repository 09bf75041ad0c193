/*
 * An ArrayList of any element type with two lookups over its Piece elements: the first whose
 * bounds Cell matches a grid point, and every one with a given Direction. Elements of other types
 * are skipped by an instanceof check.
 */
package com.dalnolin.blocks.tangram.shapes;

import com.obbevel.common.grid.Cell;

import java.util.ArrayList;

/**
 * Cube is a type parameter here, not a class, which is why each item is tested with instanceof
 * before the cast.
 */
public class ShapeList<Cube> extends ArrayList<Cube> {
    public Piece pieceAt(int x, int y) {
        Piece piece = null;
        Cell point = new Cell(x, y);
        for (int i=0; i<this.size(); i++) {
            Cube item = get(i);
            if (item instanceof Piece) {
                if (((Piece) item).bounds.matches(point)) {
                    piece = (Piece) item;
                    break;
                }
            }
        }
        // Null when no Piece matches the point.
        return piece;
    }

    public ArrayList<Piece> findByDirection(Direction direction) {
        ArrayList<Piece> pieces = new ArrayList<Piece>();
        for (int i=0; i<size(); i++) {
            Cube item = get(i);
            if (item instanceof Piece) {
                if (((Piece)item).direction.equals(direction)) {
                    pieces.add((Piece) item);
                }
            }
        }
        return pieces;
    }
}
