package com.obbevel.common.grid;

/**
 * A cell of a grid: x is the row and y the column.
 */
public class Cell {

    private final int x;
    private final int y;

    public Cell(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getRow() {
        return x;
    }

    public int getColumn() {
        return y;
    }

    public boolean matches(Cell other) {
        return other != null && x == other.x && y == other.y;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
