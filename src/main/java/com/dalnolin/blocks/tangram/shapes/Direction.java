/*
 * Direction tags carried by a Piece and filtered on by ShapeList.findByDirection.
 */
package com.dalnolin.blocks.tangram.shapes;

public enum Direction {
    UP, LEFT, RIGHT, BOTTOM, DOWN, PLAIN, PLAIN_UP, PLAIN_LEFT, PLAIN_RIGHT, PLAIN_BOTTOM, PLAIN_DOWN;
}
