/*
 * Builds a GLES 2.0 scene of cubes for a tangram level and finds the figure cube under a screen
 * point. The constructor first sizes the cells with dry runs of layFigures, then scales the cube
 * model and sets a fixed orthographic camera. It then puts a cube on every board cell whose grid
 * value is 1 and builds the figure cubes, and drawn holds both groups in that order.
 * onSurfaceCreated compiles the shaders and uploads every shape, and onSurfaceChanged records the
 * viewport size that pickShape's unprojection divides by. onDrawFrame draws each shape with its
 * own translation, while the game moves and tests shapes through the board and shapes lists.
 */
package com.dalnolin.blocks.tangram;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.obbevel.common.grid.Cell;
import com.dalnolin.blocks.tangram.level.Figure;
import com.dalnolin.blocks.tangram.level.Level;
import com.dalnolin.blocks.tangram.shapes.Direction;
import com.dalnolin.blocks.tangram.shapes.Piece;
import com.dalnolin.blocks.tangram.shapes.ShapeList;
import com.dalnolin.blocks.tangram.shapes.VertexShape;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the level's board and figures as cubes, seen from above. Board cell (r, c) lies at
 * (originX + c * cellSize, originY - r * cellSize); the figures wait below the board in their
 * start places, with cells small enough to keep them all in view. The view shows 2.3 x 2.7 units,
 * the scale of BoardView's drags.
 */
public class BlockRenderer implements GLSurfaceView.Renderer {

    /**
     * Side of one cell in world units. The constructor may shrink it before anything is built, and
     * the cube size, board origin and figure places all scale with it.
     */
    public float cellSize = 0.2f;
    public float originX;
    /**
     * y of board row 0; each later row sits one cellSize lower.
     */
    public float originY = 0.85f;

    /**
     * Board cells whose column plus row is even take this colour and the rest take oddCellColor,
     * which gives a checkerboard.
     */
    public float[] evenCellColor = {0.93f, 0.82f, 0.62f};
    public float[] oddCellColor = {0.75f, 0.58f, 0.38f};
    public float[] highlightColor = {0.45f, 0.95f, 0.45f};

    // One colour a figure view, by the view's ordinal.
    private static final float[][] FIGURE_COLORS = {
            {0.9f, 0.2f, 0.2f}, {0.2f, 0.45f, 0.9f}, {0.95f, 0.8f, 0.1f}, {0.6f, 0.25f, 0.8f},
            {0.1f, 0.7f, 0.6f}, {0.95f, 0.5f, 0.1f}, {0.9f, 0.4f, 0.7f}, {0.4f, 0.75f, 0.2f}};

    /**
     * Half the visible width and height in world units, matching the orthographic bounds. LOWEST_Y
     * is the lowest figure y allowed before the cells shrink.
     */
    private static final float HALF_WIDTH = 1.15f;
    private static final float HALF_HEIGHT = 1.35f;
    private static final float LOWEST_Y = -1.0f;

    private final Blocks3D activity;
    private final ShapeList<Piece> board = new ShapeList<Piece>();
    private final ShapeList<VertexShape> shapes = new ShapeList<VertexShape>();
    // The board pieces, then the figure shapes: everything that is drawn.
    private final ArrayList<VertexShape> drawn = new ArrayList<VertexShape>();
    private final FpsCounter fpsCounter = new FpsCounter();
    /**
     * The cube's face vertices scaled to 95% of cellSize, shared by every board and figure shape.
     */
    private final float[] positions;
    private final float[] texCoords;

    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private int program;
    private int mvpLocation;
    /**
     * Pixel size of the surface, set in onSurfaceChanged. unproject divides by these, so picking
     * needs a surface first.
     */
    private int viewWidth;
    private int viewHeight;

    public BlockRenderer(Blocks3D activity, BoardView view, Level level) {
        this.activity = activity;
        // Smaller cells for big levels, so that every figure stays in view above the banner; a
        // pick tests +-0.1 around a shape, so cells stay wider than 0.1 to keep figures apart.
        while (layFigures(level, false) < LOWEST_Y && cellSize * 0.9f > 0.1f) {
            cellSize *= 0.9f;
        }
        // Must follow the sizing loop because the cube scale uses the final cellSize; colors()
        // reads positions.length, so no shape can be made before positions is set.
        ObjModelLoader cube = new ObjModelLoader(activity, "cube.obj");
        positions = toArray(cube.getFaceVertices(), cellSize * 0.95f);
        texCoords = toArray(cube.getFaceTexCoords(), 1f);
        // Visible x runs from -1.15 to 1.15 and y from -1.35 to 1.35. With the eye at z = 5
        // looking toward the origin, near 1 and far 10 keep z from 4 down to -5 in view.
        Matrix.orthoM(projectionMatrix, 0, -HALF_WIDTH, HALF_WIDTH, -HALF_HEIGHT, HALF_HEIGHT, 1f, 10f);
        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 5f, 0f, 0f, 0f, 0f, 1f, 0f);

        // Centres the board on x = 0: with 5 columns at 0.2, originX is -0.4 and the columns sit
        // at -0.4, -0.2, 0, 0.2 and 0.4.
        originX = -(level.getColumnCount() - 1) * cellSize / 2;
        for (int r = 0; r < level.getRowCount(); r++) {
            for (int c = 0; c < level.getColumnCount(); c++) {
                // The grid is indexed column first, and only cells holding 1 get a cube.
                if (level.getGrid()[c][r] == 1) {
                    Piece piece = new Piece(new Cell(c, r), positions, colors((c + r) % 2 == 0 ? evenCellColor : oddCellColor), texCoords, Direction.BOTTOM);
                    piece.setX(originX + c * cellSize);
                    piece.setY(originY - r * cellSize);
                    board.add(piece);
                }
            }
        }

        // Builds the figure shapes with the final cellSize; drawn then gets the board pieces first
        // and the figures after them.
        layFigures(level, true);
        drawn.addAll(board);
        drawn.addAll(shapes);
    }

    /**
     * Lines the figures up below the board, left to right, in rows, and returns the lowest shape's
     * y; with build set, it makes their shapes in those start places.
     */
    private float layFigures(Level level, boolean build) {
        // Layout starts one cell in from the left edge and one empty row below the last board row:
        // with 5 rows at 0.2, startY = 0.85 - 6 * 0.2 = -0.35.
        float left = -HALF_WIDTH + cellSize;
        float startX = left;
        float startY = originY - (level.getRowCount() + 1) * cellSize;
        float lowest = startY;
        int rowHeight = 0;
        for (Figure figure : level.getFigures()) {
            int width = 0;
            int height = 0;
            // A figure's width counts columns (cell y) and its height counts rows (cell x), each
            // taken from the highest index plus one.
            for (Cell cell : figure.getCells()) {
                width = Math.max(width, cell.getY() + 1);
                height = Math.max(height, cell.getX() + 1);
            }
            // Wraps when the figure is not first in its row and its last column would pass one
            // cell from the right edge. The new row drops by the tallest figure of the previous
            // row plus a one-cell gap. A figure that is first in its row is never moved down,
            // however wide it is.
            if (startX > left && startX + (width - 1) * cellSize > HALF_WIDTH - cellSize) {
                startX = left;
                startY -= (rowHeight + 1) * cellSize;
                rowHeight = 0;
            }
            for (Cell cell : figure.getCells()) {
                if (build) {
                    // Figures share a colour when their views' ordinals differ by a multiple of
                    // eight.
                    VertexShape shape = new VertexShape(positions, colors(FIGURE_COLORS[figure.getView().ordinal() % FIGURE_COLORS.length]), texCoords);
                    // Column offsets grow to the right and row offsets grow downward, as on the
                    // board; the start z is half a cell.
                    shape.setStart(startX + cell.getY() * cellSize, startY - cell.getX() * cellSize, cellSize / 2);
                    shape.setOwner(figure);
                    figure.getShapes().add(shape);
                    shapes.add(shape);
                }
                // Tracked in both modes, so the dry runs in the constructor see the same lowest y
                // that the build will produce.
                lowest = Math.min(lowest, startY - cell.getX() * cellSize);
            }
            // Leaves one empty column between neighbouring figures.
            startX += (width + 1) * cellSize;
            rowHeight = Math.max(rowHeight, height);
        }
        return lowest;
    }

    private static float[] toArray(ArrayList<Float> values, float scale) {
        float[] array = new float[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i) * scale;
        }
        return array;
    }

    /**
     * Repeats one rgb triple over an array as long as positions, so when each vertex has three
     * position floats every vertex gets the same colour.
     */
    private float[] colors(float[] color) {
        float[] colors = new float[positions.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = color[i % 3];
        }
        return colors;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, R.raw.vertex_shader));
        GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, R.raw.fragment_shader));
        GLES20.glLinkProgram(program);
        mvpLocation = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
        int textureId = createTexture();
        // Every drawn shape gets the same attribute and uniform locations and the one shared
        // texture before its upload call. This runs whenever the surface is created.
        for (VertexShape shape : drawn) {
            shape.setPositionLocation(GLES20.glGetAttribLocation(program, "a_Position"));
            shape.setColorLocation(GLES20.glGetAttribLocation(program, "a_Color"));
            shape.setTexCoordLocation(GLES20.glGetAttribLocation(program, "a_TexCoordinate"));
            shape.setSamplerLocation(GLES20.glGetUniformLocation(program, "u_Texture"));
            shape.setTextureId(textureId);
            shape.upload();
        }
    }

    private int compileShader(int type, int resourceId) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, RawResourceReader.readRawResource(activity, resourceId));
        GLES20.glCompileShader(shader);
        return shader;
    }

    // A white placeholder texture, so the shapes show their own colours.
    private int createTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        ByteBuffer pixel = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder());
        pixel.put(new byte[]{-1, -1, -1, -1}).position(0);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 1, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixel);
        return ids[0];
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUseProgram(program);
        // These scratch matrices are reused by every shape in a frame; each model is rebuilt from
        // identity, so no translation carries over from the previous shape.
        float[] model = new float[16];
        float[] viewModel = new float[16];
        float[] mvp = new float[16];
        for (VertexShape shape : drawn) {
            Matrix.setIdentityM(model, 0);
            Matrix.translateM(model, 0, shape.getX(), shape.getY(), shape.getZ());
            Matrix.multiplyMM(viewModel, 0, viewMatrix, 0, model, 0);
            // mvp = projection * view * model, the order in which OpenGL's column-vector
            // convention applies them to a vertex.
            Matrix.multiplyMM(mvp, 0, projectionMatrix, 0, viewModel, 0);
            GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvp, 0);
            shape.draw();
        }
        fpsCounter.updateFps(activity.getTitleText());
    }

    /**
     * The figure shape under the screen point, or null: the point is unprojected at the near and
     * far planes and the segment between them tested against each shape.
     */
    public VertexShape pickShape(float x, float y, float offsetX, float offsetY) {
        // Depth -1 and 1 are the near and far planes in normalised device coordinates, so the two
        // points span a segment through the whole visible depth.
        float[] near = unproject(x + offsetX, y + offsetY, -1f);
        float[] far = unproject(x + offsetX, y + offsetY, 1f);
        // Only figure shapes can be picked, never board pieces, and the first hit in list order
        // wins.
        for (VertexShape shape : shapes) {
            if (shape.overlaps(near, far)) {
                return shape;
            }
        }
        return null;
    }

    private float[] unproject(float x, float y, float depth) {
        float[] viewProjection = new float[16];
        float[] inverse = new float[16];
        Matrix.multiplyMM(viewProjection, 0, projectionMatrix, 0, viewMatrix, 0);
        Matrix.invertM(inverse, 0, viewProjection, 0);
        float[] point = new float[4];
        // Maps the pixel to normalised coordinates, flipping y because screen y grows downward. In
        // a 1080 by 1920 view the centre gives (0, 0) and the top left corner gives (-1, 1).
        Matrix.multiplyMV(point, 0, inverse, 0, new float[]{2 * x / viewWidth - 1, 1 - 2 * y / viewHeight, depth, 1f}, 0);
        // Divides by w to leave the homogeneous coordinate; with this orthographic projection w is
        // already 1.
        for (int i = 0; i < 4; i++) {
            point[i] /= point[3];
        }
        return point;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public ShapeList<Piece> getBoard() {
        return board;
    }

    public ShapeList<VertexShape> getShapes() {
        return shapes;
    }
}
