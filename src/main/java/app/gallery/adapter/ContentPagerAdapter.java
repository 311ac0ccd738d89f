/*
 * Feeds a ViewPager from a fixed list of AsyncPage objects and their titles. Each page object
 * serves as the pager's key and is matched to its view through getView. On instantiate the adapter
 * asks the page to attach itself to the container, and on destroy it calls onDetach. Because
 * getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager rebuild every page,
 * and no pager state is saved or restored.
 */
package app.gallery.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.gallery.ui2.AsyncPage;

import java.util.List;

/**
 * Pager adapter whose {@link AsyncPage}s attach themselves to the pager container
 * when instantiated and are detached when destroyed.
 */
public class ContentPagerAdapter extends PagerAdapter {

    private final List<AsyncPage> pages;
    private final List<String> titles;

    public ContentPagerAdapter(List<AsyncPage> pages, List<String> titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title index wraps with modulo, so with 3 titles position 4 shows titles[1]; a null
        // titles list gives an empty title.
        return titles != null ? titles.get(position % titles.size()) : "";
    }

    @Override
    public Object instantiateItem(@NonNull View view, int position) {
        AsyncPage page = pages.get(position);
        // The adapter does not add the view itself; attach must put the page's view into the
        // container for isViewFromObject to find it.
        page.attach((ViewGroup) view);
        return page;
    }

    @Override
    public void destroyItem(@NonNull View view, int position, @NonNull Object object) {
        pages.get(position).onDetach();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The returned key is the AsyncPage, so the pager's view is compared with the view that
        // page exposes.
        return view == ((AsyncPage) object).getView();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE marks every page as changed, forcing the pager to destroy and
        // reinstantiate them on each data change.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void finishUpdate(@NonNull View container) {}

    @Override
    public void startUpdate(@NonNull View container) {}

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}

    /**
     * A null return means nothing is saved, which matches the empty restoreState.
     */
    @Override
    public Parcelable saveState() { return null; }

    public CharSequence getTitle(int position) {
        return getPageTitle(position);
    }
}
