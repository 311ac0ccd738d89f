package com.android.ijoysoftlib.view.fastscroll;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Maps a section index to a position in the given RecyclerView.
 */
public interface ScrollPositionProvider {

    int getPositionAt(RecyclerView recyclerView, int sectionIndex);
}
