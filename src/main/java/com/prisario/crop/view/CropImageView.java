/*
 * Computes and saves a crop of the decoded bitmap held by TransformImageView. getCropRect takes
 * the largest centred area of the target ratio and divides each side by the current zoom.
 * cropAndSaveImage cuts that area, shrinks it to fit the max result size when both limits are set,
 * compresses it to the output uri and reports through the callback. Setting the ratio also passes
 * it to the linked overlay, so the drawn frame and the cropped area share one ratio.
 */
package com.prisario.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import callback.BitmapCropCallback;

/**
 * Crops the image to the target aspect ratio: the largest centred area of that ratio, made smaller
 * by the zoom, written to the output uri no larger than the max result size.
 */
public class CropImageView extends TransformImageView {

    private float targetAspectRatio;
    private int maxResultImageSizeX, maxResultImageSizeY;
    private float maxScaleMultiplier = 10f;
    private long imageToWrapCropBoundsAnimDuration = 500;
    /**
     * Set by UCropView. It is null when the view is used on its own, and then the ratio only
     * affects the crop.
     */
    OverlayView overlayView;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 0 keeps the image's own ratio. */
    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
        if (overlayView != null) {
            overlayView.setTargetAspectRatio(targetAspectRatio);
        }
    }

    public float getTargetAspectRatio() {
        return targetAspectRatio;
    }

    public void setMaxResultImageSizeX(int maxResultImageSizeX) {
        this.maxResultImageSizeX = maxResultImageSizeX;
    }

    public void setMaxResultImageSizeY(int maxResultImageSizeY) {
        this.maxResultImageSizeY = maxResultImageSizeY;
    }

    public void setMaxScaleMultiplier(float maxScaleMultiplier) {
        this.maxScaleMultiplier = maxScaleMultiplier;
    }

    /**
     * Kept at 1 or more so that the gesture clamp, which runs between 1 and this value, never has
     * a max below its min.
     */
    public float getMaxScale() {
        return Math.max(1f, maxScaleMultiplier);
    }

    public void setImageToWrapCropBoundsAnimDuration(long duration) {
        this.imageToWrapCropBoundsAnimDuration = duration;
    }

    public void cancelAllAnimations() {
        animate().cancel();
    }

    /** The area of the decoded image that the crop takes. */
    public Rect getCropRect() {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int cropW = w, cropH = h;
        if (targetAspectRatio > 0) {
            if (w / (float) h > targetAspectRatio) {
                cropW = Math.round(h * targetAspectRatio);
            } else {
                cropH = Math.round(w / targetAspectRatio);
            }
        }
        // Example: a 4000x3000 bitmap at ratio 1 gives 3000x3000. At zoom 2 this becomes
        // 1500x1500, with left 1250 and top 750. The max of 1 keeps a side from reaching zero at
        // high zoom.
        cropW = Math.max(1, Math.round(cropW / currentScale));
        cropH = Math.max(1, Math.round(cropH / currentScale));
        int left = (w - cropW) / 2, top = (h - cropH) / 2;
        return new Rect(left, top, left + cropW, top + cropH);
    }

    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, BitmapCropCallback callback) {
        // Both are set only by setImageUri after a successful decode. A crop without them is
        // reported to the callback rather than thrown.
        if (bitmap == null || outputUri == null) {
            callback.onCropFailure(new IllegalStateException("No image to crop"));
            return;
        }
        try {
            Rect rect = getCropRect();
            Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
            float shrink = 1f;
            if (maxResultImageSizeX > 0 && maxResultImageSizeY > 0) {
                // This only shrinks and never enlarges. A 1500x1500 crop with limits of 1000x1000
                // gives 0.667 and a 1000x1000 result, while a 600x600 crop stays as it is.
                shrink = Math.min(1f, Math.min(maxResultImageSizeX / (float) rect.width(), maxResultImageSizeY / (float) rect.height()));
            }
            if (shrink < 1f) {
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(rect.width() * shrink)),
                        Math.max(1, Math.round(rect.height() * shrink)), true);
            }
            try (OutputStream out = openOutput(outputUri)) {
                cropped.compress(format, quality, out);
            }
            // Left and top are in decoded-bitmap pixels, while width and height are those of the
            // saved image, which may have been shrunk.
            callback.onBitmapCropped(outputUri, rect.left, rect.top, cropped.getWidth(), cropped.getHeight());
        } catch (Exception e) {
            callback.onCropFailure(e);
        }
    }

    private OutputStream openOutput(Uri uri) throws Exception {
        // A uri without a scheme is taken as a plain file path and its parent folders are created
        // first. Any other scheme goes through the content resolver.
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            File file = new File(uri.getPath());
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            return new FileOutputStream(file);
        }
        return getContext().getContentResolver().openOutputStream(uri);
    }
}
