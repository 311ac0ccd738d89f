/*
 * Undoes the base fade and offset: pages stay opaque, full size, centred and untranslated, so the
 * pager's ordinary slide is what shows.
 */
package slideshow;

import android.view.View;

public class StillPageTransformer extends BasePageTransformer {

    @Override
    protected void applyTransform(View view, float position) {
        int w = view.getWidth();
        int h = view.getHeight();
        view.setAlpha(1);
        view.setPivotX(w / 2.0f);
        view.setPivotY(h / 2.0f);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setTranslationX(0);
    }
}
