/*
 * A Scroller that, after setUseFixedDuration(true), makes every scroll started through either
 * startScroll overload last fixedDuration, 1000 ms, ignoring the caller's duration. With the flag
 * off, both overloads behave exactly as the plain Scroller does.
 */
package slideshow;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {

    private int fixedDuration = 1000;
    private boolean useFixedDuration;

    public FixedDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setUseFixedDuration(boolean useFixedDuration) {
        this.useFixedDuration = useFixedDuration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        if (useFixedDuration) {
            super.startScroll(startX, startY, dx, dy, fixedDuration);
        } else {
            super.startScroll(startX, startY, dx, dy);
        }
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, useFixedDuration ? fixedDuration : duration);
    }
}
