package com.prisario.gallery.view.recyclerview;

/**
 * A view holder that animates when its item gets selected.
 */
public interface SelectAnimatable {
    void startSelectAnimation();

    void clearSelectAnimation();
}
