/*
 * Declares one callback that maps a RecyclerView and an integer proportion to a position.
 */
package com.prisario.mediaplayer.view.recycle.fastscroll;

import androidx.recyclerview.widget.RecyclerView;

public interface PositionMapper {
    int mapPosition(RecyclerView recyclerView, int proportion);
}
