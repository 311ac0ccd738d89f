package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.adapter3.ThemePagerAdapter;
import com.prisario.browser.activity.base.WebBaseActivity;

/**
 * The theme picker's pager adapter: the preview pages of ThemePagerAdapter, with a refresh of the
 * selection marks, a release of the loaded pictures, and a second adapter kept on the same list.
 */
public class ThemeAdapter extends ThemePagerAdapter {

    public ThemeAdapter(Activity activity) {
        super((WebBaseActivity) activity);
    }

    /** Redraws the selection mark of the live pages. */
    public void refresh() {
        refreshViews();
    }

    /** Drops the pictures the live pages show. */
    public void release() {
        for (PageHolder holder : getHolders()) {
            clearImages(holder.itemView);
        }
    }

    /** The other adapter (the pager's page transformer) gets the same themes. */
    public void bindPager(ThemePagerAdapter pagerAdapter) {
        if (pagerAdapter != null && pagerAdapter != this) {
            pagerAdapter.setThemes(getThemes());
        }
    }

    private static void clearImages(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clearImages(group.getChildAt(i));
            }
        }
    }
}
