package com.prisario.gallery.module.video.play.view;

import com.prisario.gallery.entity.ImageEntity;

/**
 * What the gallery player's control overlay (VideoOverlayView) asks of its controller
 * (VideoOverlayController): lock, seeking and the hints and dialogs of its buttons.
 */
public interface LongClickHandler {

    /** True while the screen is locked (only the lock panel shows). */
    boolean isAttached();

    void setLockState(boolean locked, boolean showHint);

    /** step 5 seeks forward, 6 back, by the fast-forward time of the settings. */
    void seekBy(int step, boolean repeat, boolean showHint);

    /** A preview seek while the progress bar is dragged. */
    void seekTo(ImageEntity video, int position);

    void setSeeking(boolean seeking);

    void showDetails();

    void performAction(ImageEntity video);

    void showSpeedPicker();

    void showSpeedHint(String text);

    void showModeHint(String text);
}
