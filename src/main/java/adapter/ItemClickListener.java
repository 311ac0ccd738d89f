package adapter;

import baseadapter.BaseViewHolder;

/**
 * Click and long-press (touch) callbacks of a home grid item, given its holder and position.
 */
public interface ItemClickListener {

    void onItemClick(BaseViewHolder holder, int position);

    boolean onItemTouch(BaseViewHolder holder, int position);
}
