package com.prisario.music.view.viewpager;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclingPagerAdapter under the names the music cover pager (app.player2.CoverPagerFragment)
 * uses: ViewHolder pages, item count, needsUpdate for a live page whose content changed.
 */
public abstract class LoopPagerAdapter extends RecyclingPagerAdapter {

    public static class ViewHolder extends PageHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getItemCount();

    public abstract ViewHolder onCreateViewHolder(int viewType);

    public abstract void onBindViewHolder(ViewHolder viewHolder);

    public boolean needsUpdate(ViewHolder viewHolder) {
        return false;
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public PageHolder onCreateHolder(int viewType) {
        return onCreateViewHolder(viewType);
    }

    @Override
    public void onBindHolder(PageHolder holder) {
        onBindViewHolder((ViewHolder) holder);
    }

    @Override
    public boolean isHolderValid(PageHolder holder) {
        return !needsUpdate((ViewHolder) holder);
    }

    /** The holders of the pages now in the pager. */
    public List<ViewHolder> getAttachedHolders() {
        List<ViewHolder> list = new ArrayList<>();
        for (PageHolder holder : getHolders()) {
            list.add((ViewHolder) holder);
        }
        return list;
    }

    /** The holders kept for reuse. */
    public List<ViewHolder> getRecycledHolders() {
        List<ViewHolder> list = new ArrayList<>();
        for (PageHolder holder : recycled) {
            list.add((ViewHolder) holder);
        }
        return list;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}
