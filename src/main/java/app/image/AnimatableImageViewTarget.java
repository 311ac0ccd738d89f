/*
 * Glide target that shows loaded resources in an ImageView through the abstract setResource and
 * keeps track of any Animatable resource. When a load starts, fails or is cleared, it clears the
 * resource and then shows the placeholder or error drawable. Animations start only while
 * AppFlags.lockOrientation is true, and they follow the target's onStart and onStop calls. The
 * target also acts as the Transition.ViewAdapter, so transitions swap drawables through it.
 */
package app.image;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import app.gallery.ui.AppFlags;

public abstract class AnimatableImageViewTarget<Z> extends ViewTarget<ImageView, Z> implements Transition.ViewAdapter {

    private Animatable animatable;

    public AnimatableImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onResourceReady(@NonNull Z resource, @Nullable Transition<? super Z> transition) {
        // With no transition, or one that returns false, the resource is shown directly; otherwise
        // the transition draws it through setDrawable and only the animatable is recorded here.
        if (transition == null || !transition.transition(resource, this)) {
            showResource(resource);
        } else {
            setAnimatable(resource);
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        // Passing null clears the subclass's resource and drops the animatable before the error
        // drawable is shown.
        showResource(null);
        showDrawable(errorDrawable);
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        super.onLoadStarted(placeholder);
        showResource(null);
        showDrawable(placeholder);
    }

    public void showDrawable(Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        super.onLoadCleared(placeholder);
        // The running animation is stopped here before showResource(null) drops the reference to
        // it.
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
            if (AppFlags.lockOrientation) {
                animatable.start();

            }
        } else {
            animatable = null;
        }
    }

    @Override
    public void onStart() {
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

    // Transition.ViewAdapter: cross-fades read and write the view's current drawable.
    @Nullable
    @Override
    public Drawable getCurrentDrawable() {
        return view.getDrawable();
    }

    @Override
    public void setDrawable(Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
