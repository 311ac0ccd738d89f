/*
 * Keeps the outgoing page (between -1 and 0) in place while fading it out, and shrinks and fades
 * the incoming page (between 0 and 1) about its centre; at 0.25, scale and alpha are both 0.75.
 */
package slideshow;

import android.view.View;

public class DepthPageTransformer extends BasePageTransformer {

    @Override
    protected void applyTransform(View view, float position) {
        if (position > -1 && position < 0) {
            view.setAlpha(1 + position);
            view.setTranslationX(-view.getWidth() * position);
        } else if (position > 0 && position < 1) {
            view.setPivotX(view.getWidth() / 2.0f);
            view.setPivotY(view.getHeight() / 2.0f);
            view.setScaleX(1 - position);
            view.setScaleY(1 - position);
            view.setAlpha((float) Math.floor(position) + (1 - position));
        }
    }
}
