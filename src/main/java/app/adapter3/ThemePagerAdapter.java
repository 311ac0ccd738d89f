/*
 * Pages through WebDefaultTheme previews with a RecyclingPagerAdapter, one ThemeViewHolder per
 * page. setThemes replaces the list and notifies, and onBindHolder binds the theme found at the
 * holder's position. isHolderValid compares by reference, so a holder counts as current only while
 * that same theme object sits at its position. refreshViews and refreshBackgrounds both just
 * re-evaluate the selection icon on every live holder. applyToViews runs a SkinViewApplier over
 * those holders' root views.
 */
package app.adapter3;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.android.theme.WebDefaultTheme;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.music.view.viewpager.RecyclingPagerAdapter;

import app.ui.util.ImageLoader;
import skin.SkinViewApplier;
import app.util2.DensityUtils;
import theme.ThemeManager;
import theme3.ThemeAwareView;

import java.util.ArrayList;
import java.util.List;
import com.prisario.browser.R;

public class ThemePagerAdapter extends RecyclingPagerAdapter {

    private final WebBaseActivity activity;
    private final List<WebDefaultTheme> themes = new ArrayList<>();
    private final int cornerRadius;

    public ThemePagerAdapter(WebBaseActivity activity) {
        this.activity = activity;
        // The 12dp radius is turned into pixels once here and reused for every preview.
        this.cornerRadius = DensityUtils.dp2px(activity, 12f);
    }

    public void refreshViews() {
        List<PageHolder> holders = getHolders();
        for (PageHolder holder : holders) {
            ((ThemeViewHolder) holder).onPageSelected();
        }
    }

    public void setThemes(List<WebDefaultTheme> themes) {
        this.themes.clear();
        // themes must not be null, because addAll throws on a null argument.
        this.themes.addAll(themes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public boolean isHolderValid(PageHolder holder1) {
        ThemeViewHolder holder = (ThemeViewHolder) holder1;
        // == is used instead of equals, so an equal but newly built theme object still marks the
        // holder as out of date.
        return themes.get(holder.getPosition()) == holder.theme;
    }

    @Override
    public void onBindHolder(PageHolder holder1) {
        ThemeViewHolder holder = (ThemeViewHolder) holder1;
        holder.bindTheme(themes.get(holder.getPosition()));
    }

    @Override
    public PageHolder onCreateHolder(int viewType) {
        View view = View.inflate(activity, R.layout.item_theme_pager, null);
        return new ThemeViewHolder(view);
    }

    public List<WebDefaultTheme> getThemes() {
        // This returns the live internal list, so changing it skips notifyDataSetChanged.
        return themes;
    }

    public void refreshBackgrounds() {
        List<PageHolder> holders = getHolders();
        for (PageHolder holder : holders) {
            ((ThemeViewHolder) holder).onThemeSelected();
        }
    }

    public void applyToViews(SkinViewApplier viewApplier) {
        for (PageHolder holder : getHolders()) {
            viewApplier.apply(holder.itemView);
        }
    }

    private class ThemeViewHolder extends PageHolder {

        private final ImageView previewImage;
        private final ImageView patternImage;
        private final ImageView selectedIcon;
        private WebDefaultTheme theme;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.previewImage);
            patternImage = itemView.findViewById(R.id.patternImage);
            selectedIcon = itemView.findViewById(R.id.selectedIcon);
        }

        public void bindTheme(WebDefaultTheme theme) {
            this.theme = theme;
            if (this.theme != null) {
                // The preview is handled in three ways: a GradientDrawable is shown directly, an
                // Integer is loaded as a resource, and anything else goes to the image loader.
                Object preview = theme.getPreview(2);
                if (preview instanceof GradientDrawable) {
                    ((GradientDrawable) preview).setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});
                    ImageLoader.clearAndSetDrawable(previewImage, (Drawable) preview);
                    // Clearing the other image view keeps a recycled page from showing the
                    // previous theme's layer.
                    patternImage.setImageDrawable(null);
                } else if (preview instanceof Integer) {
                    previewImage.setImageDrawable(null);
                    ImageLoader.clearAndSetResource(patternImage, (Integer) preview);
                } else {
                    previewImage.setImageDrawable(null);
                    ImageLoader.loadWithPlaceholder(patternImage, preview, R.drawable.drawable7f080126);
                }
            }
            // This runs even when theme is null, so the selection icon is always reset on bind.
            updateSelection();
        }

        public void onThemeSelected() {
            updateSelection();
        }

        public void onPageSelected() {
            updateSelection();
        }

        private void updateSelection() {
            // A null theme or type 0 gets the default icon without asking ThemeManager.
            if (theme == null || theme.getType() == 0) {
                selectedIcon.setImageResource(R.drawable.drawable7f0805d9);
                return;
            }
            ThemeAwareView dialogWindow = (ThemeAwareView) ThemeManager.getInstance().getAdHelper();
            // The object from getAdHelper is cast to ThemeAwareView, and isIconBlack picks between
            // two selection icons for this theme.
            selectedIcon.setImageResource(dialogWindow.isIconBlack(theme) ? R.drawable.drawable7f0805dc : R.drawable.drawable7f0805dd);
        }
    }
}
