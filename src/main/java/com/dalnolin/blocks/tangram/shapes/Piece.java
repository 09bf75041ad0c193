package com.dalnolin.blocks.tangram.shapes;

import com.obbevel.common.util.Cell;

public class Piece extends VertexShape {
    Direction direction;
    Cell bounds;


    public Piece(Cell bounds, float[] positions, float[] colors, float[] texCoords, Direction dir) {
        super(positions, colors, texCoords);
        this.bounds = bounds;
        this.direction = dir;
    }

    public Direction getDirection() {
        return direction;
    }

    public Cell getBounds() {
        return bounds;
    }

    public void setBounds(Cell bounds) {
        this.bounds = bounds;
    }
}
