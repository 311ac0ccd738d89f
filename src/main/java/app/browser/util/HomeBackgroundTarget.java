package app.browser.util;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.theme.image.SkinImageView;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

import theme.ThemeManager;

/**
 * Puts the loaded skin image into the home background. A result that arrives after the skin
 * changed again is dropped, so a slow earlier load cannot replace the newer skin.
 */
public class HomeBackgroundTarget extends CustomViewTarget<SkinImageView, Drawable> {

    private final String imagePath;

    public HomeBackgroundTarget(SkinImageView view, String imagePath) {
        super(view);
        this.imagePath = imagePath;
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        if (imagePath == null || imagePath.equals(ThemeManager.getInstance().getSkinPath())) {
            view.setImageDrawable(resource);
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        if (imagePath == null || imagePath.equals(ThemeManager.getInstance().getSkinPath())) {
            view.setErrorDrawable(errorDrawable);
            view.setImageDrawable(errorDrawable);
        }
    }

    @Override
    protected void onResourceCleared(@Nullable Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }
}
