/*
 * Glide target that hands each loaded Bitmap to the view's setImageBg. The constructor throws a
 * RuntimeException for any view that is not a BackgroundView, so the cast in onResourceReady
 * cannot fail.
 */
package app.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import widget.BackgroundView;

public class BackgroundTarget extends CustomViewTarget<View, Bitmap> {
    public BackgroundTarget(View view) {
        super(view);
        if (!(view instanceof BackgroundView)) {
            throw new RuntimeException("!(view instanceof IBackground)");
        }
    }

    /**
     * The body is empty, so a cleared request leaves the last bitmap set on the view.
     */
    @Override
    protected void onResourceCleared(Drawable errorDrawable) {

    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        ((BackgroundView) getView()).setImageBg(resource);
    }

    @Override
    public void onLoadFailed(Drawable placeholder) {
    }
}
