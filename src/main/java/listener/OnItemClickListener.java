package listener;

import android.view.View;

/**
 * Told when a list item is clicked: the item, its view and its position.
 */
public interface OnItemClickListener<E> {
    void onItemClick(E item, View view, int position);
}
