/*
 * Null-tolerant helpers for views, images, text fields and lists. Most of them are thin aliases
 * that forward to one implementation: setBackground, setSelected, setEnabled, setTint, isLayoutRtl
 * or runWhenLaidOut, so a change to that one reaches every alias. The only shared state is the
 * click timestamp that isFastClick reads and writes, which makes it one throttle for the whole
 * process rather than one per view. Work that needs a laid-out view goes through runWhenLaidOut,
 * which either runs at once or waits for one global layout pass.
 */
package util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

/**
 * View helpers shared by the modules.
 */
public final class ViewUtils {

    /**
     * Milliseconds, compared against SystemClock.elapsedRealtime, which also counts time spent in
     * deep sleep.
     */
    private static final long FAST_CLICK_INTERVAL = 500;
    /**
     * Static and shared by every caller, so a tap on one button can make a tap on another within
     * the interval count as fast.
     */
    private static long lastClickTime;

    private ViewUtils() {
    }

    /**
     * A null view is ignored; a null drawable removes the current background.
     */
    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static void setFocusBackground(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static void setup(View view, Drawable background) {
        setBackground(view, background);
    }

    /** True when called again within 500 ms of the last call that returned false. */
    public static boolean isFastClick() {
        // Example: calls at 1000, 1300 and 1600 ms return false, true and false, because the 1300
        // call does not move lastClickTime, so 1600 is measured from 1000.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isFastDoubleClick() {
        return isFastClick();
    }

    public static void setSelected(View view, boolean selected) {
        if (view != null) {
            view.setSelected(selected);
        }
    }

    /** The selected state also starts or stops a marquee text. */
    public static void applyState(View view, boolean selected) {
        setSelected(view, selected);
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setHidden(View view, boolean hidden) {
        if (view != null) {
            view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** Hides the view, fading it out first when animate. */
    public static void hide(final View view, boolean animate) {
        if (view == null) {
            return;
        }
        if (!animate) {
            view.setVisibility(View.GONE);
            return;
        }
        // Resetting alpha to 1 after the 200 ms fade means a later setVisible(view, true) shows
        // the view fully opaque instead of invisible.
        view.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        }).start();
    }

    /** Enables the view and, for a group, all its children; disabled views are half transparent. */
    public static void setEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        // Alpha on the parent also dims its children when drawn, so the children get no alpha of
        // their own.
        view.setAlpha(enabled ? 1f : 0.5f);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Only direct children change state; views inside nested groups keep theirs.
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setEnabled(enabled);
            }
        }
    }

    public static void setViewEnabled(View view, boolean enabled) {
        setEnabled(view, enabled);
    }

    public static boolean isLayoutRtl(View view) {
        // A null view counts as left-to-right.
        return view != null && ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isRtl(View view) {
        return isLayoutRtl(view);
    }

    public static void setTint(ImageView view, int color) {
        if (view != null) {
            view.setImageTintList(ColorStateList.valueOf(color));
        }
    }

    public static void setImageTint(ImageView view, int color) {
        setTint(view, color);
    }

    public static void setImageColor(ImageView view, int color) {
        if (view != null) {
            // SRC_IN keeps the image's alpha shape and replaces its colors with the given one.
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /** Sets the text cursor drawable (API 29+; older systems keep theirs). */
    public static void setCursorDrawable(EditText editText, Drawable drawable) {
        // A null field or a null drawable is ignored as well.
        if (editText != null && drawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            editText.setTextCursorDrawable(drawable);
        }
    }

    public static void applyTint(EditText editText, Drawable drawable) {
        setCursorDrawable(editText, drawable);
    }

    /** Gives a borderless ripple background of the theme. */
    public static void decorate(View view) {
        if (view == null) {
            return;
        }
        TypedValue value = new TypedValue();
        // Passing true resolves references so that resourceId names the drawable; when the theme
        // lacks the attribute, the background is left as it was.
        if (view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true)) {
            view.setBackgroundResource(value.resourceId);
        }
    }

    public static void addListDivider(Context context, RecyclerView recyclerView) {
        // Each call adds one more decoration, so calling it twice for a list draws doubled
        // dividers; the list must not be null.
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
    }

    /** A horizontal list that is scrolled away from its start. */
    public static boolean needsScrollToStart(RecyclerView recyclerView) {
        // Offset 0 is the start, and any positive offset, even one pixel, gives true; a null list
        // gives false.
        return recyclerView != null && recyclerView.computeHorizontalScrollOffset() > 0;
    }

    /** The view type of a header slot (101, the add item) or of a data row (100). */
    public static int resolveSortMode(int position, int headerCount, int footerCount) {
        // Example with headerCount 2: positions 0 and 1 give 101, and position 2 and later give
        // 100; with headerCount 0 every position gives 100.
        return position < headerCount ? 101 : 100;
    }

    /** Runs the action once the view has been laid out (at once when it already is). */
    public static void runWhenLaidOut(final View view, final Runnable action) {
        // A view laid out with zero width or height still waits for the next layout pass; a view
        // that already has a size runs the action on the caller's thread.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            action.run();
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the action run only once, even though global
                // layout fires on every later pass.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.run();
            }
        });
    }

    public static void runWhenMeasured(View view, Runnable action) {
        runWhenLaidOut(view, action);
    }

    public static void setClipToOutline(View view, boolean clip) {
        // Unlike the other setters there is no null check here, so a null view throws
        // NullPointerException.
        view.setClipToOutline(clip);
    }

}
