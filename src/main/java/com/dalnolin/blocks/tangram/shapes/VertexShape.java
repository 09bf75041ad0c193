/*
 * Keeps one shape's positions, colours and texture coordinates, uploads them as a single
 * interleaved GL vertex buffer and draws them as triangles. upload runs on the GL thread before
 * draw, and release deletes the buffer; Piece.draw calls release and then upload to refresh
 * colours. It also tests a pick ray against the shape's position, and it records a start position,
 * an owner Figure and a locked flag for other code to read.
 */
package com.dalnolin.blocks.tangram.shapes;

import android.opengl.GLES20;

import com.dalnolin.blocks.tangram.Geometry;
import com.dalnolin.blocks.tangram.level.Figure;

import java.nio.FloatBuffer;

public class VertexShape extends Shape {
    float[] positions;
    float[] colors;
    float[] texCoords;
    boolean locked = false;
    int bufferId;
    Figure owner;
    /**
     * Start coordinates set by setStart, kept apart from the current position held in Shape.
     */
    float startX, startY, startZ;

    public VertexShape(float[] positions, float[] colors, float[] texCoords) {
        super();
        this.positions = positions;
        this.colors = colors;
        this.texCoords = texCoords;
    }

    public void upload() {
        FloatBuffer vertexBuffer = buildVertexBuffer(positions, colors, texCoords);
        int[] bufferIds = new int[1];
        GLES20.glGenBuffers(1, bufferIds, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[0]);
        // The size in bytes is capacity times 4; the capacity equals the total float count because
        // buildVertexBuffer allocated exactly that many.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.capacity()*4, vertexBuffer, GLES20.GL_STATIC_DRAW);
        // Unbind the VBO
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        bufferId = bufferIds[0];
        // Clean up
        vertexBuffer.limit(0);
    }


    @Override
    public void draw() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
        GLES20.glEnableVertexAttribArray(positionLocation);
        // With a 32-byte stride of 8 floats, the position is at offset 0, the colour at 12 (after
        // 3 floats) and the texture coordinate at 24 (after 6).
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 32, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
        GLES20.glEnableVertexAttribArray(colorLocation);
        GLES20.glVertexAttribPointer(colorLocation, 3, GLES20.GL_FLOAT, false, 32, 12);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The sampler reads texture unit 0.
        GLES20.glUniform1i(samplerLocation, 0);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, true, 32, 24);
        // The vertex count is positions.length/3; for example, 18 floats draw 6 vertices, which
        // make two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, positions.length/3);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public void release() {
        int bufferIds[] = new int[1];
        bufferIds[0] = bufferId;
        GLES20.glDeleteBuffers(bufferIds.length, bufferIds, 0);
    }

    /**
     * Only the first 4 components of near and far are copied, so each needs at least 4. The ray is
     * tested against the shape's current position, and a result of -1 from distanceToHit counts as
     * no hit.
     */
    public boolean overlaps(float[] near, float[] far) {
        float distance = -1;
        if (getParent()==null) {
            distance = Geometry.distanceToHit(new float[]{near[0], near[1], near[2], near[3]}, new float[]{far[0], far[1], far[2], far[3]},
                    new float[]{getX(), getY(), getZ()}, 0.1f);
        } else {
            distance = Geometry.distanceToHit(new float[]{near[0], near[1], near[2], near[3]}, new float[]{far[0], far[1], far[2], far[3]},
                    new float[]{getX(), getY(), getZ()}, 0.1f);
        }

        return distance!=-1;
    }

    /**
     * Places the shape at its start position, where BoardView puts it back when it is taken off
     * the board.
     */
    public void setStart(float x, float y, float z) {
        startX = x;
        startY = y;
        startZ = z;
        setX(x);
        setY(y);
        setZ(z);
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public float getStartZ() {
        return startZ;
    }

    public void setOwner(Figure figure) {
        this.owner = figure;
    }

    public Figure getOwner() {
        return owner;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }
}
