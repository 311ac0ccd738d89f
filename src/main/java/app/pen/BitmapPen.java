/*
 * Stamps images along a smoothed freehand path instead of stroking it. moveTo and quadTo build
 * quadratic curves through the midpoints of successive touch points. draw measures the path and
 * places one bitmap every spacing * offset pixels, centred on the path, scaled to spacing pixels
 * wide and optionally turned to follow the path. draw paints nothing until loadBitmaps or setStyle
 * has filled the image list; that call also sets the style that draw reads for the step, the type
 * and the rotation.
 */
package app.pen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import util.IoUtils;

public class BitmapPen implements Pen {
    private Path path;
    private Paint paint;
    private PathMeasure pathMeasure;
    private Matrix matrix;
    private List<Bitmap> bitmaps;
    private float lastX;
    private float lastY;
    /**
     * Serves both as the drawn width of each stamp and as the base step between stamps.
     * setStrokeWidth sets it.
     */
    private float spacing;
    private BitmapPenStyle style;
    private Context context;


    public BitmapPen(Context context) {
        this.context = context;
        path = new Path();
        pathMeasure = new PathMeasure();
        matrix = new Matrix();
        spacing = 100;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(spacing);
        bitmaps = new ArrayList<>();
    }

    @Override
    public void draw(Canvas canvas) {
        if (path.isEmpty()) return;
        if (bitmaps.size() == 0) return;
        pathMeasure.setPath(path, false);
        float length = pathMeasure.getLength();
        float[] pos = new float[2];
        float[] tan = new float[2];
        float i = 0;
        // This local step shadows the field, which stays the drawn width. For example, spacing 100
        // with offset 0.5 puts stamps every 50 px, so 100 px wide images overlap by half.
        float spacing = this.spacing * style.getOffset();

        // i is a float like the step, so steps below one pixel still advance the position.
        while (i <= length) {
            Bitmap bitmap;
            if (style.getType() == 0 || style.getType() == 1) {
                // 按间距依次轮流选取图片
                int index = Math.round(i / spacing);
                // i / spacing counts the stamps placed so far, and rounding absorbs float drift.
                // With three images, the fourth stamp (i = 3 * spacing) wraps back to index 0.
                bitmap = bitmaps.get(index % bitmaps.size());
            } else if (style.getType() == 2) {
                // Type 2 stamps the first image at the start and the second everywhere else. With
                // only one bitmap, that one is used throughout.
                if (i == 0) {
                    bitmap = bitmaps.get(0);
                } else {
                    bitmap = bitmaps.get(bitmaps.size() > 1 ? 1 : 0);
                }
            } else {
                // Any type above 2 stamps the second image only at the last position that fits.
                // With only one bitmap, that one is used throughout.
                if (i + spacing > length) {
                    bitmap = bitmaps.get(bitmaps.size() > 1 ? 1 : 0);
                } else {
                    bitmap = bitmaps.get(0);
                }
            }

            // getPosTan fills pos with the point at distance i along the path and tan with the
            // unit tangent there.
            pathMeasure.getPosTan(i, pos, tan);
            // Subtracting half the bitmap size puts its centre, not its top-left corner, on the
            // path.
            float x = pos[0] - bitmap.getWidth() / 2f;
            float y = pos[1] - bitmap.getHeight() / 2f;
            matrix.setTranslate(x, y);
            if (style.isRotate()) {
                // atan2 of the tangent gives the path direction in degrees, and the image rotates
                // about its own centre.
                double angle = Math.atan2(tan[1], tan[0]) * 180 / Math.PI;
                matrix.postRotate((float) angle, pos[0], pos[1]);
            }
            // Scaling about the centre makes every image spacing pixels wide whatever its own
            // width; for example, a 200 px image with spacing 100 is drawn at half size.
            float scale = this.spacing / bitmap.getWidth();
            matrix.postScale(scale, scale, pos[0], pos[1]);
            canvas.drawBitmap(bitmap, matrix, paint);
            i += spacing;
        }
    }

    @Override
    public void lineTo(float x, float y) {
        // lineTo uses the same smoothed curve, so this pen never adds sharp straight segments.
        quadTo(x, y);
    }


    @Override
    public void reset() {
        path.reset();
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void moveTo(float x, float y) {
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    @Override
    public void quadTo(float x, float y) {
        // The previous touch is the control point and the midpoint to the new touch is the end
        // point, so segments join smoothly. For example, last (0,0) and new (10,20) end this
        // segment at (5,10).
        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        lastX = x;
        lastY = y;
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        this.spacing = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
    }

    public BitmapPenStyle getStyle() {
        return style;
    }

    public void loadBitmaps(BitmapPenStyle style) {
        this.style = style;
        // Clearing first means that switching styles never mixes two image sets.
        bitmaps.clear();
        String[] images = style.getImage().split(",");
        for (String image : images) {
            Bitmap bitmap = null;
            // Online styles decode files under the unzip path; others open the same relative path
            // from the app's assets.
            if (style.isOnline()) {
                bitmap = BitmapFactory.decodeFile(style.getUnzipPath().concat(File.separator).concat(image));
            } else {
                InputStream is = null;
                try {
                    is = context.getAssets().open(style.getUnzipPath().concat(File.separator).concat(image));
                    bitmap = BitmapFactory.decodeStream(is);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    IoUtils.close(is);
                }
            }
            // Images that fail to decode are skipped, so the list can be shorter than the name
            // list or even empty; an empty list makes draw paint nothing.
            if (bitmap != null) bitmaps.add(bitmap);
        }
    }

    public void setStyle(BitmapPenStyle style) {
        loadBitmaps(style);
    }
}
