package com.prisario.browser.view.square;

/**
 * Turns a measured width and height into the two measure specs of a view with a fixed ratio.
 */
public interface AspectRatio {
    int[] adjust(int width, int height);
}
