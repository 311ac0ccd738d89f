/*
 * Exposes a LoadingDrawableBase as an ordinary animatable Drawable. The constructor hands the
 * delegate a callback that turns its invalidate and schedule requests into this drawable's own, so
 * the view hosting this drawable redraws on each animation frame. Alpha, color filter, bounds,
 * drawing and start/stop are all passed through to the delegate.
 */
package app.loading;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public class LoadingDrawable extends Drawable implements Animatable {
    private final LoadingDrawableBase delegate;

    /**
     * Relays requests from the delegate to this drawable's own callback; the Drawable argument is
     * ignored, which is why the delegate can pass null.
     */
    private final Drawable.Callback callback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            scheduleSelf(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            unscheduleSelf(what);
        }
    };

    public LoadingDrawable(LoadingDrawableBase loadingDrawableBase) {
        delegate = loadingDrawableBase;
        // The callback must be in place before the delegate's animator ticks, since each frame
        // invalidates through it.
        loadingDrawableBase.setCallback(callback);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the drawing is left entirely to the delegate.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        delegate.applyAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        delegate.applyColorFilter(colorFilter);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        delegate.updateBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        // Intrinsic size is the delegate's 56dp square in pixels, truncated to int.
        return (int) delegate.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) delegate.height;
    }

    @Override
    public void draw(Canvas canvas) {
        // Frames are skipped while the bounds are empty, so nothing is drawn before layout gives
        // the drawable a size.
        if (!getBounds().isEmpty()) {
            delegate.drawFrame(canvas);
        }
    }

    @Override
    public void start() {
        delegate.start();
    }

    @Override
    public void stop() {
        delegate.stop();
    }

    @Override
    public boolean isRunning() {
        return delegate.isRunning();
    }
}
