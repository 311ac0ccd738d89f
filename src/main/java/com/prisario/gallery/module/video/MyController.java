package com.prisario.gallery.module.video;

import android.view.View;

/**
 * Shows the player's controls on a tap of the video and hides them again on the next tap or after
 * three seconds.
 */
public class MyController {

    /** The screen that owns the controls shows and hides them. */
    public interface HideOrShowListener {
        void show();

        void hide();
    }

    private static final long HIDE_DELAY = 3000;

    private final View anchor;
    private final Runnable hideRunnable = this::hide;
    private HideOrShowListener listener;
    private boolean showing;

    public MyController(View anchor) {
        this.anchor = anchor;
        anchor.setOnClickListener(v -> {
            if (showing) {
                hide();
            } else {
                show();
            }
        });
    }

    public void setHideOrShowListener(HideOrShowListener listener) {
        this.listener = listener;
    }

    public void show() {
        showing = true;
        if (listener != null) {
            listener.show();
        }
        anchor.removeCallbacks(hideRunnable);
        anchor.postDelayed(hideRunnable, HIDE_DELAY);
    }

    public void hide() {
        showing = false;
        anchor.removeCallbacks(hideRunnable);
        if (listener != null) {
            listener.hide();
        }
    }
}
