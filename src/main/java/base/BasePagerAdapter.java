/*
 * Pages a ViewPager with panels: each page adds the panel's view to the pager, and the panel
 * object itself is the page's key, which isViewFromObject matches against the view.
 */
package base;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager whose pages are panels: a page shows the panel's root view.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    public abstract BasePanel getItem(int position);

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        BasePanel panel = getItem(position);
        View view = panel.getRootView();
        // A panel keeps one view for its whole life, so it may still sit in an earlier parent, and
        // addView throws when a view already has a parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return panel;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(((BasePanel) object).getRootView());
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((BasePanel) object).getRootView() == view;
    }
}
