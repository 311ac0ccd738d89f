package com.prisario.gallery.view.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of the private album grid: image cells get a gap, headers span the row.
 */
public class ImageDecoration extends SectionDecoration {

    public ImageDecoration(Context context, RecyclerView.Adapter<?> adapter, SpanProvider spanProvider) {
        super(context, adapter, spanProvider);
    }
}
