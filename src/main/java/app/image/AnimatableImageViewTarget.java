package app.image;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import e5.k_2;

import app.gallery.ui.AppFlags;

/**
 * Shows a resource on an ImageView and keeps hold of it when it is Animatable, so it can be
 * started and stopped with the target's lifecycle.
 */
public abstract class AnimatableImageViewTarget<Z> extends k_2<ImageView, Z> implements f5.b_2.a_2 {

    private Animatable animatable;

    public AnimatableImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    public void c(@NonNull Z resource, @Nullable f5.b_2<? super Z> transition) {
        // With no transition, or one that declines to run, the resource is set directly; otherwise
        // only the animatable reference is updated.
        if (transition == null || !transition.a(resource, this)) {
            showResource(resource);
        } else {
            setAnimatable(resource);
        }
    }

    @Override
    public void d(@Nullable Drawable errorDrawable) {
        super.d(errorDrawable);
        // Clearing the resource first drops any held animatable, so onStart cannot restart a stale
        // one.
        showResource(null);
        showDrawable(errorDrawable);
    }

    @Override
    public void f(@Nullable Drawable placeholder) {
        super.f(placeholder);
        showResource(null);
        showDrawable(placeholder);
    }

    public void showDrawable(Drawable drawable) {
        d.setImageDrawable(drawable);
    }

    @Override
    public void h(@Nullable Drawable placeholder) {
        super.h(placeholder);
        // Stop before clearing, because showResource(null) drops the reference and the old
        // animation could not be stopped afterwards.
        if (animatable != null) {
            animatable.stop();
        }
        showResource(null);
        showDrawable(placeholder);
    }

    private void showResource(@Nullable Z resource) {
        setResource(resource);
        setAnimatable(resource);
    }

    protected abstract void setResource(@Nullable Z resource);

    private void setAnimatable(@Nullable Z resource) {
        if (resource instanceof Animatable) {
            animatable = (Animatable) resource;
            // Playback only starts automatically while this flag is set; the reference is kept
            // either way.
            if (AppFlags.lockOrientation) {
                animatable.start();

            }
        } else {
            animatable = null;
        }
    }

    @Override
    public void onStart() {
        // Same flag rule as setAnimatable, so onStart never starts what setAnimatable would not.
        if (animatable != null && AppFlags.lockOrientation) {
            animatable.start();
        }
    }

    @Override
    public void onStop() {
        if (animatable != null) {
            animatable.stop();
        }
    }
}
