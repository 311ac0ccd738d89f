/*
 * Turns pages about a vertical axis by 90 degrees per page of offset, hinged on the edge facing
 * the current page. Suppressing translation leaves the pager's own slide in effect.
 */
package slideshow;

import android.view.View;

public class FlipPageTransformer extends BasePageTransformer {

    @Override
    public boolean isTranslationSuppressed() {
        return true;
    }

    @Override
    protected void applyTransform(View view, float position) {
        view.setPivotX(position < 0.0f ? view.getWidth() : 0.0f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(90.0f * position);
    }
}
