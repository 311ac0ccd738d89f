package com.prisario.gallery.view.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of the video album grid with its date headers: image cells get a gap, headers span the row.
 */
public class HeaderDecoration extends SectionDecoration {

    public HeaderDecoration(Context context, RecyclerView.Adapter<?> adapter, SpanProvider spanProvider) {
        super(context, adapter, spanProvider);
    }
}
