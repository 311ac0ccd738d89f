package collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.template.LayoutInfo;

import java.util.Random;

/**
 * One photo on the freestyle canvas: where it lies (centre, size, rotation), the photo index it
 * shows, and its white border (border width = shorter photo side x ratio / 400). The user's moves
 * are kept in a matrix from image to canvas.
 */
public class LayoutItem {
    private final FreeStyleView view;
    private float centerX;
    private float centerY;
    private float size;
    private float rotate;
    private int viewWidth;
    private int viewHeight;
    private Bitmap image;
    private boolean laidOut;
    private final Matrix matrix = new Matrix();
    private int photoIndex = -1;
    private int borderColor = Color.WHITE;
    private boolean borderEnabled;
    private int borderRatio;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outline = new Path();

    public LayoutItem(FreestyleActivity activity, FreeStyleView view, LayoutInfo layoutInfo, int viewWidth, int viewHeight) {
        this.view = view;
        this.centerX = layoutInfo.getCenterX();
        this.centerY = layoutInfo.getCenterY();
        this.size = layoutInfo.getSize();
        this.rotate = layoutInfo.getRotate();
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        borderPaint.setStyle(Paint.Style.FILL);
    }

    public int getPhotoIndex() {
        return photoIndex;
    }

    public void setPhotoIndex(int photoIndex) {
        this.photoIndex = photoIndex;
    }

    public void setBorder(int color, boolean enable) {
        borderColor = color;
        borderEnabled = enable;
    }

    public void setBorderRatio(int borderRatio) {
        this.borderRatio = borderRatio;
    }

    private float borderWidth() {
        return borderEnabled && image != null ? Math.min(image.getWidth(), image.getHeight()) * borderRatio / 400f : 0;
    }

    /** A new place: centre anywhere from 0.2 to 0.7 of the canvas, turned -5, 0 or 5 degrees. */
    public void randomize(Random random) {
        centerX = random.nextInt(6) / 10f + 0.2f;
        centerY = random.nextInt(6) / 10f + 0.2f;
        rotate = (random.nextInt(3) - 1) * 5;
    }

    /** Puts the image at the layout's place, dropping the user's moves. */
    public void applyLayout() {
        laidOut = image != null && viewWidth > 0 && viewHeight > 0;
        if (laidOut) {
            place(centerX * viewWidth, centerY * viewHeight,
                    size * viewWidth / Math.max(image.getWidth(), image.getHeight()), rotate);
        }
    }

    private void place(float x, float y, float scale, float degrees) {
        matrix.setTranslate(-image.getWidth() / 2f, -image.getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(degrees);
        matrix.postTranslate(x, y);
    }

    /**
     * A new image for the layout. Unless force is set, an image already placed keeps its centre,
     * turn and longer side on screen.
     */
    public void setImage(Bitmap bitmap, boolean force) {
        if (bitmap == null) {
            return;
        }
        if (force || !laidOut || image == null) {
            image = bitmap;
            applyLayout();
            return;
        }
        float[] center = getCenter();
        float[] values = new float[9];
        matrix.getValues(values);
        float scale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        float degrees = (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
        float length = scale * Math.max(image.getWidth(), image.getHeight());
        image = bitmap;
        place(center[0], center[1], length / Math.max(bitmap.getWidth(), bitmap.getHeight()), degrees);
    }

    public float[] getCenter() {
        if (image == null) {
            return new float[]{centerX * viewWidth, centerY * viewHeight};
        }
        float[] point = {image.getWidth() / 2f, image.getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    /** Canvas points of the corners with the border: top-left, top-right, bottom-left, bottom-right. */
    public float[] getCornerPoints() {
        float b = borderWidth();
        float w = image == null ? 0 : image.getWidth();
        float h = image == null ? 0 : image.getHeight();
        float[] points = {-b, -b, w + b, -b, -b, h + b, w + b, h + b};
        matrix.mapPoints(points);
        return points;
    }

    public boolean contains(int x, int y) {
        if (image == null || !laidOut) {
            return false;
        }
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        float b = borderWidth();
        return point[0] >= -b && point[1] >= -b && point[0] <= image.getWidth() + b && point[1] <= image.getHeight() + b;
    }

    public void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }

    public void scale(float scale, float px, float py) {
        matrix.postScale(scale, scale, px, py);
    }

    public void rotate(float degrees, float px, float py) {
        matrix.postRotate(degrees, px, py);
    }

    /** The canvas changed size: the layout keeps its place relative to the canvas width. */
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        if (!laidOut || oldw <= 0 || oldh <= 0) {
            applyLayout();
            return;
        }
        float[] center = getCenter();
        float factor = w / (float) oldw;
        matrix.postTranslate(-center[0], -center[1]);
        matrix.postScale(factor, factor);
        matrix.postTranslate(center[0] * w / oldw, center[1] * h / oldh);
    }

    /** Draws the image (and its border when withBorder and the border is on). */
    public void draw(Canvas canvas, boolean withBorder) {
        if (image == null || !laidOut) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        float b = borderWidth();
        if (withBorder && b > 0) {
            borderPaint.setColor(borderColor);
            canvas.drawRect(-b, -b, image.getWidth() + b, image.getHeight() + b, borderPaint);
        }
        canvas.drawBitmap(image, 0, 0, paint);
        canvas.restore();
    }

    /** Under the adjust mask: the layout as it is drawn normally. */
    public void drawUnderMask(Canvas canvas) {
        draw(canvas, true);
    }

    /** Over the adjust mask: the layout again, outlined with outlinePaint. */
    public void drawOverMask(Canvas canvas, Paint outlinePaint) {
        draw(canvas, true);
        if (image == null || !laidOut) {
            return;
        }
        float[] points = getCornerPoints();
        outline.reset();
        outline.moveTo(points[0], points[1]);
        outline.lineTo(points[2], points[3]);
        outline.lineTo(points[6], points[7]);
        outline.lineTo(points[4], points[5]);
        outline.close();
        canvas.drawPath(outline, outlinePaint);
    }
}
