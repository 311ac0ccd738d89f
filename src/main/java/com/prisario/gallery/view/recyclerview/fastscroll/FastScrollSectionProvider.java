package com.prisario.gallery.view.recyclerview.fastscroll;

import androidx.recyclerview.widget.RecyclerView;

import com.android.ijoysoftlib.view.fastscroll.ScrollPositionProvider;

/**
 * An adapter whose rows have different heights; FastScrollRecyclerView asks it for the height of
 * a position that is not laid out. Adapters give it as getItemHeight or getSectionHeight.
 */
public interface FastScrollSectionProvider extends ScrollPositionProvider {
    /** The fast scroller asks for the height of a row of the given view type under this name. */
    @Override
    default int getPositionAt(RecyclerView recyclerView, int viewType) {
        return getItemHeight(recyclerView, viewType);
    }

    default int getItemHeight(RecyclerView recyclerView, int position) {
        return getSectionHeight(recyclerView, position);
    }

    default int getSectionHeight(RecyclerView recyclerView, int position) {
        return getSpanSize(recyclerView, position);
    }

    default int getSpanSize(RecyclerView recyclerView, int position) {
        return getFooterHeight(recyclerView, position);
    }

    default int getFooterHeight(RecyclerView recyclerView, int viewType) {
        return 0;
    }
}
