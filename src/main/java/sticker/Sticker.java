package sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Something placed over a picture (image or text): its content size and the matrix that places
 * it (move, scale, turn).
 */
public abstract class Sticker {
    private final Matrix matrix = new Matrix();

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the content at its own size; the sticker view applies the matrix. */
    public abstract void draw(Canvas canvas);

    /** Opacity, 0 to 255. */
    public int getAlpha() {
        return 255;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /** The sticker's rectangle on the picture. */
    public RectF getMappedBounds() {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getWidth() && point[1] <= getHeight();
    }

    /** The four mapped corners: left-top, right-top, left-bottom, right-bottom (x, y each). */
    public void getBoundPoints(float[] points) {
        float[] corners = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points, corners);
    }

    /** The mapped centre of the sticker. */
    public void getCenterPoint(PointF point) {
        float[] center = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(center);
        point.set(center[0], center[1]);
    }
}
