/*
 * Runs a fixed pipeline for each ViewPager page transform. Every transformPage call first resets
 * the page through applyBaseTransform, then applies the subclass's applyTransform, then the empty
 * applyExtraTransform hook. Subclasses therefore always start from the same reset state, and the
 * two flags isFadeEnabled and isTranslationSuppressed choose how that reset behaves.
 */
package slideshow;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    private float position;

    protected abstract void applyTransform(View view, float position);

    @Override
    public void transformPage(View view, float position) {
        if (position <= 1.0f && position >= 0) {
            this.position = position;
        }

        applyBaseTransform(view, position);
        applyTransform(view, position);
        applyExtraTransform(view, position);
    }

    protected boolean isFadeEnabled() {
        return true;
    }

    protected boolean isTranslationSuppressed() {
        return false;
    }

    protected void applyExtraTransform(View view, float position) {

    }

    // Resets the page and, unless suppressed, cancels the pager's own horizontal offset.
    protected void applyBaseTransform(View view, float position) {
        int w = view.getWidth();

        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setPivotX(0);
        view.setPivotY(0);
        view.setTranslationY(0);
        // Example: a page 1000 px wide at position 0.5 gets translationX -500, holding it where
        // the current page sits.
        view.setTranslationX(isTranslationSuppressed() ? 0 : -w * position);
        if (isFadeEnabled()) {
            // With fading on, only pages less than one page away stay visible, and every page is
            // disabled; with it off, pages are enabled and opaque.
            view.setAlpha((position <= -1.0f || position >= 1.0f) ? 0 : 1);
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
            view.setAlpha(1);
        }
    }
}
