/*
 * Null-tolerant wrappers around common View, TextView, SeekBar and image setters. Each setter does
 * nothing when its target is null, so callers can pass views that may not have been bound. Several
 * methods appear twice under different names, and the later aliases call the earlier ones. The two
 * getters return defaults for a null argument.
 */
package filesystem;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

public class ViewUtil {

    public static ViewGroup.LayoutParams layoutParamsOf(View view) {
        if (view == null) {
            // A null view gets fresh wrap-content params; otherwise the view's own params object
            // is returned, not a copy.
            return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return view.getLayoutParams();
    }

    public static int seekBarMax(SeekBar seekBar) {
        if (seekBar == null) {
            // A null seek bar reports 0 as its maximum.
            return 0;
        }
        return seekBar.getMax();
    }

    public static void setViewAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    public static void setViewBackground(View view, Drawable drawable) {
        if (view == null) {
            return;
        }
        // A null drawable is passed through and clears the background.
        view.setBackground(drawable);
    }


    public static void setViewBackgroundColor(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    public static void setViewEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
    }

    /**
     * Works only on AppCompatImageView; loadIcon below accepts any ImageView.
     */
    public static void setImageViewDrawable(AppCompatImageView imageView, Drawable drawable) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }


    public static void setViewLayoutParams(View view, ViewGroup.LayoutParams params) {
        if (view == null) {
            return;
        }
        view.setLayoutParams(params);
    }

    public static void setSeekBarMax(SeekBar seekBar, int max) {
        if (seekBar == null) {
            return;
        }
        seekBar.setMax(max);
    }

    public static void setViewOnClick(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void setSeekBarListener(SeekBar seekBar, SeekBar.OnSeekBarChangeListener listener) {
        if (seekBar == null) {
            return;
        }
        seekBar.setOnSeekBarChangeListener(listener);
    }

    public static void setSeekBarProgress(SeekBar seekBar, int progress) {
        if (seekBar == null) {
            return;
        }
        seekBar.setProgress(progress);
    }


    /**
     * Takes a string resource id, so the int overload here is not for plain numbers.
     */
    public static void setTextViewResId(TextView textView, int resId) {
        if (textView != null) {
            textView.setText(resId);
        }
    }

    /**
     * The String and CharSequence setters behave the same; setText below takes the wider type.
     */
    public static void setTextViewText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public static void setTextViewColor(TextView textView, int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }


    public static void setText(TextView textView, CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Same behaviour as setTextViewResId under a shorter name.
     */
    public static void setTextRes(TextView textView, int resId) {
        if (textView != null) {
            textView.setText(resId);
        }
    }

    /**
     * Same behaviour as setViewVisibility.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setImageTint(AppCompatImageView imageView, int color) {
        if (imageView != null) {
            // The color is applied as a color filter, replacing any earlier filter on the image.
            imageView.setColorFilter(color);
        }
    }

    /**
     * This alias and the ones after it only delegate, so changes belong in the target method.
     */
    public static void setBackgroundColor(View view, int color) {
        setViewBackgroundColor(view, color);
    }

    public static void setAlpha(View view, float alpha) {
        setViewAlpha(view, alpha);
    }

    // Other names the clean screens use.
    public static void setClickListener(View view, View.OnClickListener listener) {
        setViewOnClick(view, listener);
    }

    public static void setImageDrawable(AppCompatImageView imageView, Drawable drawable) {
        setImageViewDrawable(imageView, drawable);
    }

    public static void setTextColor(TextView textView, int color) {
        setTextViewColor(textView, color);
    }

    public static void setBackground(View view, Drawable drawable) {
        setViewBackground(view, drawable);
    }

    /** Shows a page's favicon; a missing or recycled one leaves the current image. */
    public static void loadIcon(android.widget.ImageView imageView, android.graphics.Bitmap icon) {
        // A null image view also makes this a no-op; a recycled bitmap cannot be drawn, so it is
        // skipped.
        if (imageView != null && icon != null && !icon.isRecycled()) {
            imageView.setImageBitmap(icon);
        }
    }
}
