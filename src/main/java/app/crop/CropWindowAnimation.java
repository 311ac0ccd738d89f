/*
 * Animates the crop overlay and the image view from one captured state to another by linear
 * interpolation. Callers capture the start with setStartState, bring the overlay to its final crop
 * window, then capture the end with setEndState, because that method reads the overlay's current
 * rect. setStartState must come first, since it also calls reset() to make the animation reusable.
 * Each frame blends the crop window rect, the eight bounds values unless keepBounds is set, and
 * the nine image matrix values, then pushes them into both views. The listener callbacks disable
 * the overlay while frames run and re-enable it once the final rect is fixed.
 */
package app.crop;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.prisario.browser.util.crop.CropOverlayView;

public final class CropWindowAnimation extends Animation implements Animation.AnimationListener {
    private final CropOverlayView cropOverlayView;
    private final ImageView imageView;

    /**
     * Eight bounds values copied from the caller's arrays; they are handed to
     * CropOverlayView.setBounds as they are.
     */
    private final float[] startBoundsPoints = new float[8];
    private final float[] endBoundsPoints = new float[8];
    private final RectF startCropWindowRect = new RectF();
    private final RectF endCropWindowRect = new RectF();
    /**
     * Nine entries in the layout that Matrix.getValues fills and Matrix.setValues reads.
     */
    private final float[] startImageMatrix = new float[9];
    private final float[] endImageMatrix = new float[9];
    /**
     * Scratch values overwritten on every frame, so no objects are created while the animation
     * runs.
     */
    private final RectF animRect = new RectF();
    private final float[] animPoints = new float[8];
    private final float[] animMatrix = new float[9];
    // Set when the end crop window is a square centred in the image view; the overlay bounds are then not animated
    private boolean keepBounds;

    public CropWindowAnimation(ImageView imageView, CropOverlayView cropOverlayView) {
        this.imageView = imageView;
        this.cropOverlayView = cropOverlayView;
        // The animation runs for 250 ms. fillAfter keeps the last frame applied after the end, and
        // the class listens to itself so its own start and end callbacks run.
        setDuration(250L);
        setFillAfter(true);
        setAnimationListener(this);
    }

    public boolean isActive() {
        // True only between start and end: hasStarted is true and hasEnded is still false.
        return !hasEnded() && hasStarted();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        RectF rect = this.animRect;
        // Each edge is start + (end - start) * t. For example, left going from 0 to 100 gives 25
        // at t = 0.25 and 100 at t = 1.
        rect.left = this.startCropWindowRect.left + ((this.endCropWindowRect.left - this.startCropWindowRect.left) * interpolatedTime);
        rect.top = this.startCropWindowRect.top + ((this.endCropWindowRect.top - this.startCropWindowRect.top) * interpolatedTime);
        rect.right = this.startCropWindowRect.right + ((this.endCropWindowRect.right - this.startCropWindowRect.right) * interpolatedTime);
        rect.bottom = this.startCropWindowRect.bottom + ((this.endCropWindowRect.bottom - this.startCropWindowRect.bottom) * interpolatedTime);
        this.cropOverlayView.setCropWindowRect(rect);
        // With keepBounds set, the overlay bounds stay as they were before the animation.
        if (!this.keepBounds) {
            int i = 0;
            float[] points;
            while (true) {
                points = this.animPoints;
                if (i >= points.length) {
                    break;
                }
                float[] start = this.startBoundsPoints;
                points[i] = start[i] + ((this.endBoundsPoints[i] - start[i]) * interpolatedTime);
                i++;
            }
            // The current size of the image view is passed along with the points on every frame.
            this.cropOverlayView.setBounds(points, this.imageView.getWidth(), this.imageView.getHeight());
        }
        int i = 0;
        while (true) {
            float[] matrix = this.animMatrix;
            if (i >= matrix.length) {
                break;
            }
            float[] start = this.startImageMatrix;
            // Every matrix entry is blended on its own. A scale entry going from 1 to 2 reads 1.5
            // at t = 0.5.
            matrix[i] = start[i] + ((this.endImageMatrix[i] - start[i]) * interpolatedTime);
            i++;
        }
        // The view's matrix is fetched, all nine values are overwritten, and it is set back. Both
        // views are then invalidated so this frame is redrawn.
        Matrix imageMatrix = this.imageView.getImageMatrix();
        imageMatrix.setValues(this.animMatrix);
        this.imageView.setImageMatrix(imageMatrix);
        this.imageView.invalidate();
        this.cropOverlayView.invalidate();
    }

    public void setEndState(float[] endPoints, Matrix endMatrix) {
        // Exactly eight values are copied, so endPoints must hold at least eight.
        System.arraycopy(endPoints, 0, this.endBoundsPoints, 0, 8);
        this.endCropWindowRect.set(this.cropOverlayView.getCropWindowRect());
        endMatrix.getValues(this.endImageMatrix);
        // Worked case: end rect x 100..300, y 200..400 in a 400x600 view. Width 200 equals height
        // 200, centre x 200 equals 400/2, centre y 300 equals 600/2, and with no fixed aspect
        // ratio keepBounds is true. The halves use integer division, so a 401-wide view still
        // needs centre 200, and all the comparisons are exact float equality.
        this.keepBounds = this.endCropWindowRect.width() == this.endCropWindowRect.height()
                && ((this.endCropWindowRect.left + this.endCropWindowRect.right) / 2.0f) == ((float) (this.imageView.getWidth() / 2))
                && ((this.endCropWindowRect.top + this.endCropWindowRect.bottom) / 2.0f) == ((float) (this.imageView.getHeight() / 2))
                && !this.cropOverlayView.isFixAspectRatio();
    }

    public void setStartState(float[] startPoints, Matrix startMatrix) {
        // reset() puts the animation back to not started, so one instance can be run again after
        // it has ended.
        reset();
        System.arraycopy(startPoints, 0, this.startBoundsPoints, 0, 8);
        this.startCropWindowRect.set(this.cropOverlayView.getCropWindowRect());
        startMatrix.getValues(this.startImageMatrix);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The overlay stays disabled for the whole run; onAnimationEnd enables it again.
        this.cropOverlayView.setEnabled(false);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The animation is detached from the image view first. The overlay then settles its rect
        // before it is enabled again.
        this.imageView.clearAnimation();
        this.cropOverlayView.fixCurrentCropWindowRect();
        this.cropOverlayView.setEnabled(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
