package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * A PagerAdapter that keeps page holders: pages that leave the pager are kept for reuse, and a
 * live page is built again only when isHolderValid says its content changed. As the pager's page
 * transformer it draws the side pages a little smaller than the page in the middle.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter implements ViewPager.PageTransformer {

    public static class PageHolder {
        public final View itemView;
        int position;

        public PageHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getPosition() {
            return position;
        }
    }

    private final List<PageHolder> holders = new ArrayList<>();
    protected final Deque<PageHolder> recycled = new ArrayDeque<>();

    public abstract PageHolder onCreateHolder(int viewType);

    public abstract void onBindHolder(PageHolder holder);

    public boolean isHolderValid(PageHolder holder) {
        return true;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    /** The holders of the pages now in the pager. */
    public List<PageHolder> getHolders() {
        return new ArrayList<>(holders);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PageHolder holder = recycled.poll();
        if (holder == null) {
            holder = onCreateHolder(getItemViewType(position));
        }
        holder.position = position;
        onBindHolder(holder);
        container.addView(holder.itemView);
        holders.add(holder);
        return holder;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        PageHolder holder = (PageHolder) object;
        container.removeView(holder.itemView);
        holders.remove(holder);
        recycled.push(holder);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((PageHolder) object).itemView == view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        PageHolder holder = (PageHolder) object;
        if (holder.position < getCount() && isHolderValid(holder)) {
            return POSITION_UNCHANGED;
        }
        return POSITION_NONE;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        float scale = 1f - 0.1f * Math.min(1f, Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
