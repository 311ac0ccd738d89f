/*
 * Builds the progress drawable of the gallery's progress dialogs: a grey rounded track under an
 * accent-coloured fill.
 */
package app.gallery.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

/**
 * Progress bar look of the gallery's progress dialogs: a rounded grey track filled with the accent
 * colour.
 */
public class ProgressStyles {

    public static Drawable createProgressDrawable(Context context) {
        // Two density-independent pixels; at a density of 3 the corners get a 6 px radius.
        float radius = 2 * context.getResources().getDisplayMetrics().density;
        GradientDrawable track = new GradientDrawable();
        track.setCornerRadius(radius);
        track.setColor(Color.LTGRAY);
        GradientDrawable fill = new GradientDrawable();
        fill.setCornerRadius(radius);
        fill.setColor(0xff4a8ff8);
        // The ClipDrawable shows the fill from the start edge up to the bar's level, so only the
        // done part is coloured.
        LayerDrawable layers = new LayerDrawable(new Drawable[]{track, new ClipDrawable(fill, Gravity.START, ClipDrawable.HORIZONTAL)});
        // These ids let a ProgressBar find its track and progress layers.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }
}
