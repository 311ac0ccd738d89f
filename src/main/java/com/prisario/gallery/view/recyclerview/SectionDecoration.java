/*
 * Gives each image cell of a sectioned grid an equal margin on all four sides and leaves every
 * other row, such as a section header, with none; the SpanProvider decides which positions are
 * images.
 */
package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gap around the image cells of a date-grouped grid; section headers span the row and get no gap.
 */
public class SectionDecoration extends RecyclerView.ItemDecoration {

    protected final Context context;
    protected final RecyclerView.Adapter<?> adapter;
    protected final SpanProvider spanProvider;
    protected final int spacing;

    public SectionDecoration(Context context, RecyclerView.Adapter<?> adapter, SpanProvider spanProvider) {
        this.context = context;
        this.adapter = adapter;
        this.spanProvider = spanProvider;
        // One density-independent pixel in real pixels: density 1.0 on mdpi gives 1, and 3.0 on
        // xxhdpi gives 3.
        this.spacing = Math.round(context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed can report NO_POSITION, or a position past the current count while
        // changes are pending; both get no offset instead of a lookup on a stale index.
        if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount()) {
            outRect.setEmpty();
            return;
        }
        if (spanProvider.isImageItem(position)) {
            outRect.set(spacing, spacing, spacing, spacing);
        } else {
            outRect.setEmpty();
        }
    }
}
