/*
 * Base for drawable shapes: it holds position, angle, scale, size and visibility, the GL attribute
 * and uniform locations and the texture id that a subclass's draw reads, and an optional parent
 * shape. It also packs vertex data into the interleaved direct buffer that VertexShape uploads.
 * The locations and texture id are plain fields, so they are set through their setters before draw
 * uses them.
 */
package com.dalnolin.blocks.tangram.shapes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

abstract public class Shape {
    private float posX;
    private float posY;
    private float posZ;
    private float angle;
    /**
     * Starts false, and scale below starts at 0, because the constructor assigns nothing.
     */
    private boolean visible;

    private float scale;
    private float width;
    private float height;
    private float depth;
    
    /**
     * Shader locations that VertexShape.draw passes to the GL attribute calls and to glUniform1i.
     */
    protected int positionLocation;
    protected int colorLocation;
    protected int texCoordLocation;
    protected int textureId;
    protected int samplerLocation;
    /**
     * Null for a shape with no parent.
     */
    Shape parent = null;

    public Shape() {

    }


    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getX() {
        return posX;
    }

    public void setX(float posX) {
        this.posX = posX;
    }

    public float getY() {
        return posY;
    }

    public void setY(float posY) {
        this.posY = posY;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getDepth() {
        return depth;
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }

    public void setZ(float posZ) {
        this.posZ = posZ;
    }

    public float getZ() {
        return posZ;
    }

    // Interleaves position (3), color (3) and texture coordinate (2) floats per vertex
    FloatBuffer buildVertexBuffer(float[] vertices, float[] colorData, float[] texCoordData) {
        // The buffer holds the total float count times 4 bytes, in native byte order as GL
        // expects; a triangle of 3 vertices gives 9+9+6=24 floats, or 96 bytes.
        FloatBuffer buffer = ByteBuffer
                .allocateDirect((vertices.length+colorData.length+texCoordData.length) * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        int verticesOffset = 0;
        int colorOffset = 0;
        int texCoordOffset = 0;
        // The vertex count comes from positions alone, so colorData must hold 3 floats and
        // texCoordData 2 floats per vertex, or put throws an IndexOutOfBoundsException. Each
        // vertex takes 8 floats, which is 32 bytes, the stride used in VertexShape.draw.
        for(int i=0; i<vertices.length/3; i++) {
            buffer.put(vertices, verticesOffset, 3);
            verticesOffset += 3;
            buffer.put(colorData, colorOffset, 3);
            colorOffset += 3;
            buffer.put(texCoordData, texCoordOffset, 2);
            texCoordOffset += 2;
        }
        // Rewinds to the start so that glBufferData reads from the first float.
        buffer.position(0);
        return buffer;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void setSamplerLocation(int location) {
        samplerLocation = location;
    }
    public void setPositionLocation(int location) {
        positionLocation = location;
    }
    public void setColorLocation(int location) {
        colorLocation = location;
    }

    public void setTexCoordLocation(int texCoordLocation) {
        this.texCoordLocation = texCoordLocation;
    }

    public Shape getParent() {
        return parent;
    }

    public void setParent(Shape parent) {
        this.parent = parent;
    }

    abstract public void draw();
}
