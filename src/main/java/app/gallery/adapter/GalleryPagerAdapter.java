/*
 * Feeds a ViewPager from a list of prebuilt GalleryRecyclerView pages, each serving as both the
 * view and the pager's key. instantiateItem adds the list's page to the container and destroyItem
 * removes it, so pages are reused from the list rather than recreated. getItemPosition returns
 * POSITION_NONE, so any notifyDataSetChanged rebuilds every page, and no pager state is saved.
 */
package app.gallery.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import java.util.List;

public class GalleryPagerAdapter extends PagerAdapter {


    private List<String> titles;
    private List<GalleryRecyclerView> pages;

    public GalleryPagerAdapter(List<GalleryRecyclerView> pages, List<String> titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles wrap by modulo, so with 2 titles position 3 uses titles[1]; a null list yields an
        // empty title.
        return titles != null ? titles.get(position % titles.size()) : "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so destroyItem must remove a page before the same page
        // can be added here again.
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        container.removeView(pages.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, @NonNull Object object) {
        // The page view and the key are the same object, so identity comparison is enough.
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Treats every page as changed, so the pager rebuilds all pages after each data change.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
