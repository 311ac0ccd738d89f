/*
 * Fades the inherited mask and shadow views over 200 ms toward the inherited show state, and does
 * nothing while the transition is disabled. Each view is handled on its own, and a null view is
 * skipped.
 */
package transition;

import android.view.View;

/**
 * Like ViewTransition, but the mask and its shadow fade in (or out) instead of switching at once.
 */
public class ShowTransition extends ViewTransition {
    private static final long DURATION = 200L;

    public ShowTransition(View maskView, View shadowView, boolean show) {
        super(maskView, shadowView, show);
    }

    @Override
    public void onAction() {
        if (!isEnabled()) {
            return;
        }
        fade(maskView);
        fade(shadowView);
    }

    private void fade(View view) {
        if (view == null) {
            return;
        }
        // A cancelled fade-out never runs its end action, so a quick show can't be followed by a
        // late switch to INVISIBLE.
        view.animate().cancel();
        if (show) {
            // A show always starts from fully transparent, even if the view was partly visible.
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(DURATION).start();
        } else {
            view.animate().alpha(0f).setDuration(DURATION)
                    .withEndAction(() -> {
                        view.setVisibility(View.INVISIBLE);
                        // Resetting alpha after hiding means a later plain show makes the view
                        // fully opaque.
                        view.setAlpha(1f);
                    }).start();
        }
    }
}
