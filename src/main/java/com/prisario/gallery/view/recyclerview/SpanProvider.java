package com.prisario.gallery.view.recyclerview;

/**
 * An adapter that says which positions are image cells and how many grid rows a group header spans.
 */
public interface SpanProvider {
    boolean isImageItem(int position);

    int getSpanCount(int position);

    default int getRowCount(int position) {
        return getSpanCount(position);
    }
}
