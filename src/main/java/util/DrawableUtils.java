/*
 * Creates GradientDrawable, StateListDrawable, RippleDrawable and LayerDrawable backgrounds in
 * code, so views need no XML drawables. Most factory methods are other names for a few builders:
 * createRoundRectDrawable for a filled shape, its stroke overload for an outlined one,
 * createSelector for pressed and selected states, createRipple, and createProgressDrawable. Each
 * call returns a new drawable, so one result should not be shared across views that change its
 * state differently. Sizes, radii and strokes are in pixels.
 */
package util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Builds shape, selector, ripple and progress drawables in code. A radius of 1000 rounds the
 * shape fully (GradientDrawable clamps it to half the smaller side).
 */
public final class DrawableUtils {

    /**
     * State sets for the selectors. The empty normal set matches any state, so it has to be added
     * after the specific ones.
     */
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    private static final int[] STATE_NORMAL = {};

    private DrawableUtils() {
    }

    // ---- plain shapes ----

    public static GradientDrawable createRoundRectDrawable(float radius, int color) {
        // Each call makes a fresh drawable, so changing one view's background colour later leaves
        // other views unaffected.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    public static GradientDrawable createRoundedDrawable(float radius, int color) {
        return createRoundRectDrawable(radius, color);
    }

    public static GradientDrawable createRoundDrawable(float radius, int color) {
        return createRoundRectDrawable(radius, color);
    }

    /** A round shape of one colour that shows pressedColor while pressed. */
    public static StateListDrawable createRoundDrawable(int color, int pressedColor, float radius) {
        // Uses createSelector, so the pressed colour also shows while the view is selected.
        return createSelector(color, pressedColor, radius);
    }

    /** normalColor, pressedColor while pressed, with corners of radius (px). */
    public static StateListDrawable createRoundedDrawable(int normalColor, int pressedColor, float radius) {
        return createSelector(normalColor, pressedColor, radius);
    }

    public static GradientDrawable createRoundRect(float radius, int color) {
        return createRoundRectDrawable(radius, color);
    }

    public static GradientDrawable createSolidRound(float radius, int color) {
        return createRoundRectDrawable(radius, color);
    }

    public static GradientDrawable createCircleBackground(float radius, int color) {
        return createRoundRectDrawable(radius, color);
    }

    public static GradientDrawable createShapeBackground(float radius, int color) {
        return createRoundRectDrawable(radius, color);
    }

    public static GradientDrawable createSolidDrawable(float radius, int color) {
        return createRoundRectDrawable(radius, color);
    }

    public static GradientDrawable createShape(float radius, int color) {
        return createRoundRectDrawable(radius, color);
    }

    /** An oval of the given size (px) filled with color. */
    public static GradientDrawable createCircle(float size, int color) {
        // setSize gives the oval its intrinsic size; a size of 0, as createOvalSelector passes,
        // leaves the oval stretched to whatever bounds the view gives it.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setSize((int) size, (int) size);
        return drawable;
    }

    /** A rounded rectangle filled with fillColor and outlined (1 px) with strokeColor. */
    public static GradientDrawable createRoundRectDrawable(int fillColor, int strokeColor, int radius) {
        // The int radius is widened to float. The stroke is fixed at 1 px, whatever the screen
        // density.
        GradientDrawable drawable = createRoundRectDrawable((float) radius, fillColor);
        drawable.setStroke(1, strokeColor);
        return drawable;
    }

    public static GradientDrawable createRoundBackground(int fillColor, int strokeColor, int radius) {
        return createRoundRectDrawable(fillColor, strokeColor, radius);
    }

    public static GradientDrawable createBorderedDrawable(int fillColor, int strokeColor, float radius) {
        // The float radius is truncated to int before use, so for example 12.7 px becomes 12 px.
        return createRoundRectDrawable(fillColor, strokeColor, (int) radius);
    }

    public static GradientDrawable createShapeDrawable(int fillColor, int strokeColor, float radius) {
        return createRoundRectDrawable(fillColor, strokeColor, (int) radius);
    }

    public static GradientDrawable createCircleDrawable(int fillColor, int strokeColor, int radius) {
        // Despite its use for circles, this is a rounded rectangle; it looks round only when
        // radius reaches half the smaller side.
        return createRoundRectDrawable(fillColor, strokeColor, radius);
    }

    public static GradientDrawable createStrokedRound(float radius, float strokeWidth, int fillColor, int strokeColor) {
        GradientDrawable drawable = createRoundRectDrawable(radius, fillColor);
        // The stroke width is truncated to whole pixels, so 1.5 draws a 1 px outline.
        drawable.setStroke((int) strokeWidth, strokeColor);
        return drawable;
    }

    // ---- pressed selectors ----

    /** normalColor normally, pressedColor while pressed or selected, corners of radius. */
    public static StateListDrawable createSelector(int normalColor, int pressedColor, float radius) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable takes the first entry whose states match. Pressed is checked first,
        // then selected, and the empty normal set, which matches anything, comes last; put first,
        // it would hide the other two.
        drawable.addState(STATE_PRESSED, createRoundRectDrawable(radius, pressedColor));
        drawable.addState(STATE_SELECTED, createRoundRectDrawable(radius, pressedColor));
        drawable.addState(STATE_NORMAL, createRoundRectDrawable(radius, normalColor));
        return drawable;
    }

    public static StateListDrawable createSelector(int normalColor, int pressedColor) {
        // A radius of 0 gives square corners.
        return createSelector(normalColor, pressedColor, 0f);
    }

    public static StateListDrawable createRectSelector(int normalColor, int pressedColor) {
        return createSelector(normalColor, pressedColor, 0f);
    }

    public static StateListDrawable createItemSelector(int normalColor, int pressedColor) {
        return createSelector(normalColor, pressedColor, 0f);
    }

    public static StateListDrawable createOvalSelector(int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        // Unlike createSelector, there is no selected state, so a selected but unpressed view
        // shows normalColor.
        drawable.addState(STATE_PRESSED, createCircle(0, pressedColor));
        drawable.addState(STATE_NORMAL, createCircle(0, normalColor));
        return drawable;
    }

    public static StateListDrawable createRoundSelector(int normalColor, int pressedColor, float radius) {
        return createSelector(normalColor, pressedColor, radius);
    }

    public static StateListDrawable createRoundRect(int normalColor, int pressedColor, float radius) {
        return createSelector(normalColor, pressedColor, radius);
    }

    public static StateListDrawable createRoundRectBackground(int normalColor, int pressedColor, float radius) {
        return createSelector(normalColor, pressedColor, radius);
    }

    public static StateListDrawable createRoundedBackground(int normalColor, int pressedColor, float radius) {
        return createSelector(normalColor, pressedColor, radius);
    }

    public static StateListDrawable createPressedDrawable(int normalColor, int pressedColor, float radius) {
        return createSelector(normalColor, pressedColor, radius);
    }

    public static StateListDrawable createBackground(int normalColor, int pressedColor, int radius) {
        // The int radius is widened to float and passed on unchanged.
        return createSelector(normalColor, pressedColor, radius);
    }

    public static StateListDrawable blendColor(int normalColor, int pressedColor, float radius) {
        // Despite its name, no colours are mixed: it returns the same selector as createSelector.
        return createSelector(normalColor, pressedColor, radius);
    }

    // ---- ripples ----

    /** A ripple of rippleColor over normalColor (a transparent normal color keeps the view's look). */
    public static RippleDrawable createRipple(int normalColor, int rippleColor) {
        // A null content layer draws nothing under the ripple, so whatever the view otherwise
        // shows stays visible.
        Drawable content = normalColor == Color.TRANSPARENT ? null : new ColorDrawable(normalColor);
        // The white mask only bounds the ripple to the view, since only the mask's alpha counts.
        // The ripple colour comes from the ColorStateList.
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, new ColorDrawable(Color.WHITE));
    }

    public static RippleDrawable createRippleDrawable(int normalColor, int rippleColor) {
        return createRipple(normalColor, rippleColor);
    }

    public static RippleDrawable createRippleBackground(int normalColor, int rippleColor) {
        return createRipple(normalColor, rippleColor);
    }

    // ---- progress ----

    /** A horizontal progress drawable: background and progress colors, corners of radius. */
    public static LayerDrawable createProgressDrawable(int backgroundColor, int progressColor, int radius) {
        Drawable background = createRoundRectDrawable((float) radius, backgroundColor);
        // ProgressBar sets the level of the layer with the progress id, and ClipDrawable shows
        // that share of its width from the start edge: level 5000 of 10000 shows the left half in
        // left-to-right layouts.
        Drawable progress = new ClipDrawable(createRoundRectDrawable((float) radius, progressColor), Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layer = new LayerDrawable(new Drawable[]{background, progress});
        // ProgressBar finds the track and the progress layer by these ids, so both setId calls are
        // needed for the drawable to follow progress.
        layer.setId(0, android.R.id.background);
        layer.setId(1, android.R.id.progress);
        return layer;
    }

    // ---- tint ----

    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // mutate keeps the tint off other drawables that share this one's constant state, such as
        // copies loaded from the same resource. The wrapped drawable is returned and must be used
        // in place of the original.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static Drawable setTint(Drawable drawable, int color) {
        // Same as tint, including null in giving null out.
        return tint(drawable, color);
    }
}
