/*
 * Installs window-inset listeners that turn system bar sizes into view padding. Each variant
 * updates a different set of edges and keeps the remaining padding. Each listener returns the
 * insets unconsumed, so child views still receive them, and it runs again whenever insets are
 * dispatched, such as after rotation. Each view holds only one such listener, so installing
 * another of these methods on the same view replaces the earlier one.
 */
package util;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.util2.DensityUtils;

public class WindowInsetsUtils {
    public static void applyHorizontalPaddingWithDefault(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // systemBars combines the status, navigation and caption bar insets.
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                int newBottom = bars.bottom;
                // The larger side inset goes on both sides so content stays centred. A left bar of
                // 48 px with a right inset of 0 gives 48 on each side.
                int newLeftRight = Math.max(bars.left, bars.right);
                // When no bar sits on either side, both sides fall back to 16 dp converted to
                // pixels.
                if (newLeftRight == 0) {
                    newLeftRight = DensityUtils.dpToPx(v.getContext(), 16);
                }

                // Top padding is kept. Bottom padding is replaced by the bar height, which drops
                // any bottom padding set in the layout.
                v.setPadding(
                        newLeftRight,
                        v.getPaddingTop(),
                        newLeftRight,
                        newBottom);
                return insets;
            }
        });
    }


    public static void applyRelativeHorizontalPadding(View view, final boolean isStart) {
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Only one relative side changes: start when isStart, end otherwise. In
                // right-to-left layouts start is the right edge.
                int newLeftRight = Math.max(bars.left, bars.right);

                if (isStart) {
                    v.setPaddingRelative(
                            newLeftRight,
                            v.getPaddingTop(),
                            v.getPaddingEnd(),
                            v.getPaddingBottom());
                } else {
                    v.setPaddingRelative(
                            v.getPaddingStart(),
                            v.getPaddingTop(),
                            newLeftRight,
                            v.getPaddingBottom());
                }
                return insets;
            }
        });

    }

    public static void applyHorizontalPadding(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Top padding becomes the system bar height. Bottom padding from the layout is
                // kept.
                int newTop = bars.top;
                int newLeftRight = Math.max(bars.left, bars.right);

                v.setPadding(
                        newLeftRight,
                        newTop,
                        newLeftRight,
                        v.getPaddingBottom());
                return insets;
            }
        });
    }

    public static void applyInsetPadding(View view, final boolean tv) {
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Takes the top from the status bars and the other three edges from the navigation
                // bars.
                int newTop = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                int newLeft = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).left;
                int newRight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).right;
                int newBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                // tv sets all four edges. Otherwise the existing top padding is kept and the other
                // three edges are replaced.
                if (tv) {
                    v.setPaddingRelative(
                            newLeft,
                            newTop,
                            newRight,
                            newBottom);
                } else {
                    v.setPaddingRelative(
                            newLeft,
                            v.getPaddingTop(),
                            newRight,
                            newBottom);
                }
                return insets;
            }
        });
    }

    /** Name the video player uses. */
    public static void applyInsets(View view, boolean tv) {
        // Forwards unchanged to applyInsetPadding.
        applyInsetPadding(view, tv);
    }
}
