package com.prisario.photoeditor.view.freestyle.template;

/**
 * Where one photo lies on the freestyle canvas: its centre as fractions of the canvas, its size
 * (longer side) as a fraction of the canvas width, and its rotation in degrees.
 */
public class LayoutInfo {
    private int type;
    private float centerX;
    private float centerY;
    private float size;
    private float rotate;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }
}
