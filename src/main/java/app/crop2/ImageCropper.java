package app.crop2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Builder class to simplify creation of the crop activity intent.
 */
public class ImageCropper {

    /**
     * Runs after the field initializers below, so extras already exists.
     */
    private ImageCropper(Uri source, Uri output) {
        extras.putParcelable("com.prisario.crop.InputUri", source);
        extras.putParcelable("com.prisario.crop.OutputUri", output);
    }

    /**
     * Creates {@link ImageCropper} object using the given source and output {@code Uri}'s
     *
     * @param source Image source {@code Uri}
     * @param output Image crop output {@code Uri}
     * @return {@link ImageCropper} object
     */
    public static ImageCropper of(Uri source, Uri output) {
        return new ImageCropper(source, output);
    }

    /**
     * Start crop Activity for result.
     *
     * @param context Activity or Fragment context
     * @param cls     crop Activity class
     * @param fragment Fragment
     * @param requestCode Request code
     */
    public void start(Context context, Class<? extends Activity> cls, Fragment fragment, int requestCode) {
        // The result goes to the fragment's onActivityResult; context only resolves the intent's
        // class.
        fragment.startActivityForResult(getIntent(context, cls), requestCode);
    }

    /**
     * Creates the crop Intent for the given Activity class
     *
     * @param packageContext Activity or Fragment context
     * @param cls            crop Activity class
     * @return the newly created Intent
     */
    public Intent getIntent(Context packageContext, Class<? extends Activity> cls) {
        // Each call reuses the same Intent object and merges extras into it again.
        intent.setClass(packageContext, cls);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Set fixed aspect ratio for crop area
     *
     * @param x Aspect X
     * @param y Aspect Y
     * @return ImageCropper instance
     */
    public ImageCropper withAspectRatio(float x, float y) {
        extras.putFloat("com.prisario.crop.AspectRatioX", x);
        extras.putFloat("com.prisario.crop.AspectRatioY", y);
        return this;
    }

    /**
     * Set maximum crop size
     *
     * @param width  Max width
     * @param height Max height
     * @return ImageCropper instance
     */
    public ImageCropper withMaxSize(int width, int height) {
        // Each side is raised to at least 10; for example, (4, 200) becomes (10, 200).
        if (width < 10)
            width = 10;
        if (height < 10)
            height = 10;
        extras.putInt("com.prisario.crop.MaxSizeX", width);
        extras.putInt("com.prisario.crop.MaxSizeY", height);
        return this;
    }

    /**
     * Set crop options specified by {@link CropOptions} builder.
     *
     * @param options the options to set
     * @return ImageCropper instance
     */
    public ImageCropper withOptions(CropOptions options) {
        // putAll overwrites matching keys, so whichever call comes last wins.
        extras.putAll(options.getBundle());
        return this;
    }

    /**
     * Field initializers run before the constructor body, whatever their place in the source.
     */
    private Bundle extras = new Bundle();
    private Intent intent = new Intent();

    public static Uri getOutputUri(Intent intent) {
        // Reads the output Uri back from a result intent; returns null if it is absent.
        return intent.getParcelableExtra("com.prisario.crop.OutputUri");
    }

    /**
     * Crop activity options specified by this builder.
     */
    public static class CropOptions {

        private final Bundle bundle = new Bundle();

        public Bundle getBundle() {
            return bundle;
        }

        /**
         * Define the max size the cropping process can work with, be it width or height.
         *
         * @param size Max allowed bitmap size
         */
        public void setMaxBitmapSize(int size) {
            bundle.putInt("com.prisario.crop.MaxBitmapSize", size);
        }

    }
}
