package app.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import e5.d_2;
import f5.b_2;
import widget.BackgroundView;

/**
 * Sends a loaded bitmap to a BackgroundView as its background.
 */
public class BackgroundTarget extends d_2<View, Bitmap> {
    public BackgroundTarget(View view) {
        super(view);
        // Fails at construction so the cast in the ready callback cannot fail later.
        if (!(view instanceof BackgroundView)) {
            throw new RuntimeException("!(view instanceof IBackground)");
        }
    }

    @Override
    protected void m(Drawable errorDrawable) {

    }

    @Override
    public void c(Bitmap resource, b_2<? super Bitmap> transition) {
        ((BackgroundView) j()).setImageBg(resource);
    }

    @Override
    public void d(Drawable placeholder) {
    }
}
