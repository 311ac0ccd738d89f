/*
 * Holds one collage cell's rectangle, its photo and the photo's transform, and builds the matrix
 * that draws the photo in the cell. Offsets are fractions of the cell size. The 0.05 step moves
 * and moveBy (pixels divided by the cell size) therefore share one unit and still hold when the
 * bounds change. setPhoto resets the transform, so a new photo starts centred and unturned.
 */
package collage;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.prisario.photoeditor.entity.CollagePhoto;

/**
 * One cell of a collage: its rectangle in the collage, the photo shown in it, and how the photo is
 * moved, zoomed, turned and mirrored inside the cell. Index -1 is the collage background.
 */
public class CollageItem {
    private static final float STEP = 0.05f;
    private final int index;
    private final RectF bounds = new RectF();
    private CollagePhoto photo;
    private float offsetX;
    private float offsetY;
    private float zoom = 1f;
    private float angle;
    private boolean mirrorX;
    private boolean mirrorY;
    private android.graphics.ColorFilter colorFilter;

    public CollageItem(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public RectF getBounds() {
        return bounds;
    }

    public CollagePhoto getPhoto() {
        return photo;
    }

    public void setPhoto(CollagePhoto photo) {
        this.photo = photo;
        resetTransform();
    }

    public void resetTransform() {
        offsetX = 0;
        offsetY = 0;
        zoom = 1f;
        angle = 0;
        mirrorX = false;
        mirrorY = false;
    }

    /** Effect applied to the photo of this cell (null: none). */
    public android.graphics.ColorFilter getColorFilter() {
        return colorFilter;
    }

    public void setColorFilter(android.graphics.ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
    }

    public void moveLeft() {
        offsetX -= STEP;
    }

    public void moveRight() {
        offsetX += STEP;
    }

    public void moveUp() {
        offsetY -= STEP;
    }

    public void moveDown() {
        offsetY += STEP;
    }

    public void moveBy(float dx, float dy) {
        // A zero-sized cell is skipped to avoid dividing by zero. Example: dx 30 on a 300-wide
        // cell adds 0.1 to offsetX.
        if (bounds.width() > 0 && bounds.height() > 0) {
            offsetX += dx / bounds.width();
            offsetY += dy / bounds.height();
        }
    }

    public void zoomIn() {
        // Zoom stays between 0.5 and 4, in steps of 0.1.
        zoom = Math.min(4f, zoom + 0.1f);
    }

    public void zoomOut() {
        zoom = Math.max(0.5f, zoom - 0.1f);
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void rotate90() {
        // Wraps at 360, so 270 becomes 0.
        angle = (angle + 90) % 360;
    }

    public void resetAngle() {
        angle = 0;
    }

    public void mirrorLeftRight() {
        mirrorX = !mirrorX;
    }

    public void mirrorUpDown() {
        mirrorY = !mirrorY;
    }

    /** Matrix placing the bitmap centre-cropped in the cell, then moved, zoomed, turned and mirrored. */
    public Matrix getMatrix(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Centre-crop scale: the larger ratio makes the bitmap fill the cell. Example: a 200x100
        // bitmap in a 100x100 cell gives max(0.5, 1) = 1, then zoom is applied.
        float scale = Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight()) * zoom;
        // The bitmap centre is moved to the origin first, so mirroring and rotation turn about the
        // photo's centre. Only afterwards is that centre moved to the cell centre plus the offset.
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(mirrorX ? -scale : scale, mirrorY ? -scale : scale);
        matrix.postRotate(angle);
        matrix.postTranslate(bounds.centerX() + offsetX * bounds.width(), bounds.centerY() + offsetY * bounds.height());
        return matrix;
    }
}
