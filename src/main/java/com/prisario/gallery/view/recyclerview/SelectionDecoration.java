package com.prisario.gallery.view.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of the grid used while picking images: image cells get a gap, headers span the row.
 */
public class SelectionDecoration extends SectionDecoration {

    public SelectionDecoration(Context context, RecyclerView.Adapter<?> adapter, SpanProvider spanProvider) {
        super(context, adapter, spanProvider);
    }
}
