/*
 * Fits a ViewPager to a holder model. instantiateItem takes a holder from the recycled stack or
 * creates one, stamps it with its page position and enabled state, binds it and adds its view;
 * destroyItem removes the view and pushes the holder back. The holder itself is the page key that
 * isViewFromObject matches against views. Subclasses supply the count, holder creation and
 * binding.
 */
package app.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter that builds pages through view holders and reuses the holders of removed pages.
 */
public abstract class RecyclerAdapter extends PagerAdapter {

    /**
     * Holders of destroyed pages, reused last-in, first-out.
     */
    private final List<ViewHolder> recycled = new ArrayList<>();

    public abstract int getItemCount();

    public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(ViewHolder holder);

    public boolean isItemEnabled(ViewHolder holder) {
        return isSelectable(holder);
    }

    /**
     * The name slideshow.SlideshowController overrides for the same question as isItemEnabled.
     */
    public boolean isSelectable(ViewHolder holder) {
        return true;
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view type is always 0, so every page must accept any recycled holder.
        ViewHolder holder = recycled.isEmpty() ? onCreateViewHolder(container, 0) : recycled.remove(recycled.size() - 1);
        // Set before the enabled check and binding, so both can read getPosition.
        holder.position = position;
        holder.view.setEnabled(isItemEnabled(holder));
        onBindViewHolder(holder);
        container.addView(holder.view);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewHolder holder = (ViewHolder) object;
        container.removeView(holder.view);
        recycled.add(holder);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((ViewHolder) object).view == view;
    }

    public static class ViewHolder {
        public final View view;
        /**
         * Package-private; only the adapter writes it.
         */
        int position;

        public ViewHolder(View view) {
            this.view = view;
        }

        public int getPosition() {
            return position;
        }
    }
}
