/*
 * Enlarges and fades the outgoing page as it leaves and fades in the incoming one. At -0.4 the
 * scale is 1.2 and the alpha 0.6; at 0.3 the alpha is 0.7.
 */
package slideshow;

import android.view.View;

public class ZoomPageTransformer extends BasePageTransformer {

    @Override
    protected void applyTransform(View view, float position) {
        int w = view.getWidth();
        int h = view.getHeight();

        view.setPivotX(w / 2.0f);
        view.setPivotY(h / 2.0f);
        if (position < 0.0f) {
            float scaleXY = 1.0f - 0.5f * position;
            view.setScaleX(scaleXY);
            view.setScaleY(scaleXY);
            view.setAlpha(position + 1.0f);
        } else {
            view.setAlpha(1.0f - position);
        }
    }
}
