/*
 * Clips a view's drawing to a rounded rectangle and strokes an optional border around it. init
 * creates the paths, paint and rects, and reads radii and border settings from XML attributes.
 * setSize then lays out three rects, which are the full view, the content inset by the border
 * width, and the border inset by half of it, and fills the per-corner radius arrays. Each draw
 * needs saveLayer before the view's content and drawOutline after it. Radius and border setters
 * take dp, convert to px and run setSize again with the stored size.
 */
package app.roundcorner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import app.resources.StyleableIds;
import com.lb.library.DensityUtil;

public class RoundRectHelper implements RoundRectDelegate {
    private RectF bounds;
    /**
     * Outer corner radii in px; updateRadii derives the clip and border radii from them.
     */
    private float topLeftRadius, topRightRadius, bottomLeftRadius,
            bottomRightRadius;
    private float borderWidth;
    private int borderColor;
    private Paint paint;
    private Path clipPath;
    /**
     * The part of fullRect outside clipPath, rebuilt on each drawOutline.
     */
    private Path maskPath;
    private Xfermode xfermode;

    private RectF fullRect;
    /**
     * Eight values each: an x and a y radius per corner, in the order top-left, top-right,
     * bottom-right, bottom-left that Path.addRoundRect expects.
     */
    private float[] radii, borderRadii;
    private RectF borderRect;
    private boolean circle;
    private int width;
    private int height;
    /**
     * Set only by init; while it is null, the radius and border-width setters ignore their input.
     */
    private Context clipOutline;
    private View view;

    /**
     * The clip rect is inset by the full border width, and the stroke is centred on a rect inset
     * by half of it, so the radii shrink by the same amounts to stay concentric; e.g. radius 20
     * and border 4 give 16 for the clip and 18 for the border. The arrays come from init.
     */
    private void updateRadii() {
        this.radii[0] = this.radii[1] = this.topLeftRadius - this.borderWidth;
        this.radii[2] = this.radii[3] = this.topRightRadius - this.borderWidth;
        this.radii[4] = this.radii[5] = this.bottomRightRadius
                - this.borderWidth;
        this.radii[6] = this.radii[7] = this.bottomLeftRadius - this.borderWidth;

        this.borderRadii[0] = this.borderRadii[1] = this.topLeftRadius
                - this.borderWidth / 2f;
        this.borderRadii[2] = this.borderRadii[3] = this.topRightRadius
                - this.borderWidth / 2f;
        this.borderRadii[4] = this.borderRadii[5] = this.bottomRightRadius
                - this.borderWidth / 2f;
        this.borderRadii[6] = this.borderRadii[7] = this.bottomLeftRadius
                - this.borderWidth / 2f;
    }

    @Override
    public void drawOutline(Canvas canvas) {
        // 裁剪处理
        paint.reset();
        clipPath.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(xfermode);
        // maskPath becomes everything in the view outside the rounded clip rect; drawn with
        // DST_OUT, it erases those pixels from the layer and leaves the content only inside the
        // rounded rect.
        clipPath.addRoundRect(this.bounds, this.radii, Path.Direction.CCW);
        maskPath.reset();
        maskPath.addRect(fullRect, Path.Direction.CCW);
        maskPath
                .op(this.clipPath,
                        Path.Op.DIFFERENCE);
        canvas.drawPath(maskPath, paint);
        paint.setXfermode(null);
        // Composites the layer opened by saveLayer back onto the canvas; restore pops whatever
        // save is on top, so saveLayer must run earlier in the same draw.
        canvas.restore();
        paint.setXfermode(null);

        // 边框处理
        if (borderWidth > 0) {
            // The border is drawn after the restore, straight onto the canvas, so the erase above
            // does not touch it; a border width of 0 or less skips it.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(this.borderWidth);
            paint.setColor(this.borderColor);
            clipPath.reset();
            clipPath.addRoundRect(borderRect, this.borderRadii,
                    Path.Direction.CCW);
            canvas.drawPath(clipPath, paint);
        }
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Circle mode overwrites all four radii with half the shorter side on every call, e.g.
        // 100×60 gives 30, so a setCircle change takes effect at the next setSize.
        if (circle) {
            float radius = Math
                    .min(height, width) * 1f / 2;
            topLeftRadius = topRightRadius = bottomRightRadius = bottomLeftRadius = radius;
        }
        updateRadii();
        // The rects exist only after init, as do the arrays that updateRadii fills.
        if (bounds != null) {
            bounds.set(borderWidth, borderWidth, width
                    - borderWidth, height - borderWidth);
        }
        if (borderRect != null) {
            borderRect.set(borderWidth / 2, borderWidth / 2, width
                            - borderWidth / 2,
                    height - borderWidth / 2);
        }
        if (fullRect != null) {
            fullRect.set(0, 0, width, height);
        }
    }

    @Override
    public void setBottomLeftRadius(float radius) {
        // Takes dp and stores px, ignoring the call before init. With a view attached, setSize
        // recomputes the radii and rects from the stored size and invalidate requests a redraw.
        // The other side and corner setters follow the same steps.
        if (clipOutline != null) {
            this.bottomLeftRadius = DensityUtil
                    .dipToPx(clipOutline, radius);
            if (view != null) {
                setSize(width, height);
                view.invalidate();
            }
        }
    }

    @Override
    public void setBorderColor(int color) {
        borderColor = color;
        // Needs no context, so unlike the radius setters it stores the color even before init.
        if (view != null) {
            setSize(width, height);
            view.invalidate();
        }
    }

    @Override
    public void setCircle(boolean circle) {
        // Neither recomputes nor redraws; the circle radius is applied at the next setSize.
        this.circle = circle;
    }

    @Override
    public void setTopLeftRadius(float radius) {
        if (clipOutline != null) {
            this.topLeftRadius = DensityUtil
                    .dipToPx(clipOutline, radius);
            if (view != null) {
                setSize(width, height);
                view.invalidate();
            }
        }
    }

    @Override
    public void setBottomRadius(float radius) {
        if (clipOutline != null) {
            bottomRightRadius = bottomLeftRadius = DensityUtil
                    .dipToPx(clipOutline, radius);
            if (view != null) {
                setSize(width, height);
                view.invalidate();
            }
        }
    }

    @Override
    public void setTopRadius(float radius) {
        if (clipOutline != null) {
            this.topRightRadius = topLeftRadius = DensityUtil
                    .dipToPx(clipOutline, radius);
            if (view != null) {
                setSize(width, height);
                view.invalidate();
            }
        }
    }

    @Override
    public void setRightRadius(float radius) {
        if (clipOutline != null) {
            this.topRightRadius = bottomRightRadius = DensityUtil
                    .dipToPx(clipOutline, radius);
            if (view != null) {
                setSize(width, height);
                view.invalidate();
            }
        }
    }

    @Override
    public void setLeftRadius(float radius) {
        if (clipOutline != null) {
            this.topLeftRadius = bottomLeftRadius = DensityUtil
                    .dipToPx(clipOutline, radius);
            if (view != null) {
                setSize(width, height);
                view.invalidate();
            }
        }
    }

    @Override
    public void saveLayer(Canvas canvas) {
        // The layer covers only bounds, the content rect inset by the border, and drawOutline's
        // restore closes it.
        canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
    }

    @Override
    public void setTopRightRadius(float radius) {
        if (clipOutline != null) {
            this.topRightRadius = DensityUtil
                    .dipToPx(clipOutline, radius);
            if (view != null) {
                setSize(width, height);
                view.invalidate();
            }
        }
    }

    @Override
    public void setBottomRightRadius(float radius) {
        if (clipOutline != null) {
            this.bottomRightRadius = DensityUtil
                    .dipToPx(clipOutline, radius);
            if (view != null) {
                setSize(width, height);
                view.invalidate();
            }
        }
    }

    @Override
    public void init(Context context, AttributeSet attrs, View view) {
        if (view.getBackground() == null) {
            view.setBackgroundColor(Color.parseColor("#00000000"));
        }
        view.setLayerType(View.LAYER_TYPE_NONE, null);
        clipOutline = context;
        this.view = view;
        radii = new float[8];
        borderRadii = new float[8];
        paint = new Paint();
        bounds = new RectF();
        borderRect = new RectF();
        fullRect = new RectF();
        clipPath = new Path();
        maskPath = new Path();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        borderColor = Color.WHITE;
        // A null array ends init here, leaving every radius and the border width at 0 and the
        // border white.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.roundRectLayout);
        if (typedArray==null) return;
        // Corner radii fall back to the side radius, then to the shared default radius
        float defaultRadius = typedArray.getDimension(4, 0);
        float leftRadius = typedArray.getDimension(3, defaultRadius);
        float rightRadius = typedArray.getDimension(5, defaultRadius);
        float topRadius = typedArray.getDimension(9, defaultRadius);
        float bottomRadius = typedArray.getDimension(1, defaultRadius);
        // A corner takes its own attribute if set. Otherwise it uses the top or bottom side radius
        // when that is above 0, and failing that the left or right one; e.g. top 0 and left 10
        // give top-left 10, while top 6 gives 6. These XML values are already px, unlike the
        // setters' dp.
        this.topLeftRadius = typedArray.getDimension(8, topRadius > 0 ? topRadius : leftRadius);
        this.topRightRadius = typedArray.getDimension(10, topRadius > 0 ? topRadius : rightRadius);
        this.bottomLeftRadius = typedArray.getDimension(0, bottomRadius > 0 ? bottomRadius : leftRadius);
        this.bottomRightRadius = typedArray.getDimension(2, bottomRadius > 0 ? bottomRadius : rightRadius);
        this.borderWidth = typedArray.getDimension(7, 0);
        this.borderColor = typedArray.getColor(6, this.borderColor);
        typedArray.recycle();
    }

    @Override
    public void setRadius(float radius) {
        if (clipOutline != null) {
            // All four corners get the same px value.
            this.topLeftRadius = topRightRadius = bottomLeftRadius = bottomRightRadius = DensityUtil
                    .dipToPx(clipOutline, radius);
            if (view != null) {
                setSize(width, height);
                view.invalidate();
            }
        }
    }

    @Override
    public void setBorderWidth(float width) {
        if (clipOutline != null) {
            this.borderWidth = DensityUtil
                    .dipToPx(clipOutline, width);
            if (view != null) {
                // The parameter shadows the width field, so the stored size is read through this.
                setSize(this.width, this.height);
                view.invalidate();
            }
        }
    }
}
