/*
 * Adds a grid Cell bound and a Direction to a VertexShape, and lets another thread request a new
 * colour that the next draw applies on the GL thread.
 */
package com.dalnolin.blocks.tangram.shapes;

import com.obbevel.common.grid.Cell;

public class Piece extends VertexShape {
    Direction direction;
    Cell bounds;
    // Set on the UI thread, applied on the GL thread by the next draw.
    volatile float[] pendingColor;


    public Piece(Cell bounds, float[] positions, float[] colors, float[] texCoords, Direction dir) {
        super(positions, colors, texCoords);
        this.bounds = bounds;
        this.direction = dir;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setColor(float[] color) {
        pendingColor = color;
    }

    @Override
    public void draw() {
        // The volatile field is read once into a local, so the recolour uses one consistent array.
        float[] color = pendingColor;
        if (color != null) {
            pendingColor = null;
            for (int i = 0; i < colors.length; i++) {
                // The three colour components repeat for every vertex; for example, i=4 takes
                // color[1], the green of the second vertex.
                colors[i] = color[i % 3];
            }
            // The old GL buffer is deleted and a new one is uploaded with the recoloured data
            // before drawing.
            release();
            upload();
        }
        super.draw();
    }

    public Cell getBounds() {
        return bounds;
    }

    public void setBounds(Cell bounds) {
        this.bounds = bounds;
    }
}
