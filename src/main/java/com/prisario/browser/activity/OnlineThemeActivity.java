/*
 * Shows the theme picker: a grid of colour themes above a tabbed pager of theme-group pages.
 * initViews sets up the views and starts an asynchronous load through the ThemeManager helper. The
 * load's callback fills the grid, builds the pager and restores the tab chosen last time. onPause
 * saves the current tab's group id for the next load. onThemeChanged refreshes only the grid's
 * selection marks. The add, remove and lookup helpers all work on the loaded themeGroups list and
 * do nothing useful before that load succeeds.
 */
package com.prisario.browser.activity;

import com.prisario.browser.R;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseFragment;
import app.bookmark3.CustomThemeFragment;
import app.bookmark3.ThemeGroupFragment;
import app.browser.util.AppPreferences;
import app.browser.util.BrowserUtils2;
import app.ui.util.ImageLoader;

import com.android.theme.WebDefaultTheme;
import com.google.android.material.tabs.TabLayout;
import com.prisario.browser.activity.base.WebBaseActivity;

import decor.SpacingDecoration;

import app.util2.DensityUtils;
import util.ListUtils;
import util.ViewUtils;

import theme3.ThemeAwareView;

import theme.ThemeManager;

import theme2.ThemeGroup;

import java.util.ArrayList;
import java.util.List;

public class OnlineThemeActivity extends WebBaseActivity {
    private WebDefaultTheme currentTheme;
    private List<ThemeGroup> themeGroups;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RecyclerView recyclerView;
    private ThemeAdapter themeAdapter;
    private ThemePagerAdapter pagerAdapter;

    /**
     * Every group goes through one loop: the colour group fills the grid and never becomes a page,
     * the custom group gets a fixed title, and any other group is titled from its name. The titles
     * and fragments lists stay index-aligned, which ThemePagerAdapter depends on.
     */
    private void loadThemes(boolean forceReload) {
        ((ThemeAwareView) ThemeManager.getInstance().getAdHelper()).loadThemes(this, false, result -> {
            // Any other status leaves themeGroups unset and the pager empty, so onPause and
            // getAllThemes keep treating the screen as not loaded.
            if (result.getStatus() == 1) {
                themeGroups = result.getData();
                List<String> titles = new ArrayList<>(themeGroups.size());
                List<BaseFragment> fragments = new ArrayList<>(themeGroups.size());
                int selectedGroupIndex = AppPreferences.getInstance().getThemeSelectIndex();
                WebDefaultTheme currentTheme = (WebDefaultTheme) ThemeManager.getInstance().getAdStyle();

                int currentPage = 0;
                for (int i = 0; i < themeGroups.size(); i++) {
                    ThemeGroup group = themeGroups.get(i);
                    if (group.isColors()) {
                        themeAdapter.setThemes(group.getThemes());
                    } else if (group.isCustom()) {
                        fragments.add(CustomThemeFragment.newInstance());
                        titles.add(getResources().getString(R.string.string7f1201e8));
                    } else {
                        fragments.add(ThemeGroupFragment.newInstance(group));
                        titles.add(getResources().getString(BrowserUtils2.getCategoryStringResource(group.getName())));
                    }
                    // The group is still added to the pager before this check. When forceReload is
                    // set and the applied theme is a file picture, the saved selection is skipped
                    // and currentPage stays 0.
                    if (forceReload && currentTheme.isFilePicture()) {
                        continue;
                    }
                    if (group.getId() == selectedGroupIndex) {
                        currentPage = i;
                    }
                }

                // A new adapter is built on each successful load, replacing the previous one and
                // its page list.
                pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager(), fragments, titles);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(currentPage);
            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewPager);
        tabLayout.setupWithViewPager(viewPager);

        recyclerView = findViewById(R.id.recycler_view);
        // mLandscape comes from the base activity: 10 columns in landscape, 5 in portrait.
        // onConfigurationChanged uses the same values.
        recyclerView.setLayoutManager(new GridLayoutManager(this, mLandscape ? 10 : 5));
        recyclerView.addItemDecoration(new SpacingDecoration(DensityUtils.dpToPx(this, 8.0F)));
        themeAdapter = new ThemeAdapter();
        recyclerView.setAdapter(themeAdapter);

        loadThemes(false);
    }

    @Override
    public void applyWindowStyle() {
        super.applyWindowStyle();
        currentTheme = (WebDefaultTheme) ThemeManager.getInstance().getAdStyle();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        ThemeManager.getInstance().applyTabTheme(tabLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_online_theme;
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int spanCount = mLandscape ? 10 : 5;
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // The layout manager is swapped only when getSpanCount() differs from the wanted span count. For
        // example, 5 to 10 after rotating to landscape.
        if (layoutManager == null || layoutManager.getSpanCount() != spanCount) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        }
    }

    /**
     * Cancels this activity's pending theme load before the base teardown runs.
     */
    @Override
    protected void onDestroy() {
        ((ThemeAwareView) ThemeManager.getInstance().getAdHelper()).cancelLoadThemes(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // themeGroups is null until the first successful load, so pausing earlier saves nothing.
        if (themeGroups != null) {
            ThemeGroup group = themeGroups.get(viewPager.getCurrentItem());
            int index = group.getId();
            AppPreferences.getInstance().setThemeSelectIndex(index);
        }
    }

    /**
     * Holds the colour group's themes. getItemCount goes through ListUtils.size, so it is also
     * called while themes has not been set yet.
     */
    private class ThemeAdapter extends RecyclerView.Adapter<ThemeViewHolder> {
        List<WebDefaultTheme> themes;

        @Override
        public int getItemCount() {
            return ListUtils.size(themes);
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThemeViewHolder(getLayoutInflater().inflate(R.layout.activity_online_theme_00b0, parent, false));
        }

        @Override
        public void onBindViewHolder(ThemeViewHolder holder, int position) {
            holder.bind(themes.get(position));
        }

        /**
         * onThemeChanged sends the "updateState" payload, which only redraws the selection marks
         * and avoids reloading each thumbnail. Any other payload falls back to a full bind.
         */
        @Override
        public void onBindViewHolder(ThemeViewHolder holder, int position, List<Object> payloads) {
            if (payloads.contains("updateState")) {
                holder.updateBorder();
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        public void setThemes(List<WebDefaultTheme> themes) {
            this.themes = themes;
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the bound theme so that clicks and payload refreshes act on the current item.
     */
    private class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView thumbImage;
        private final ImageView checkImage;
        private WebDefaultTheme theme;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.image_view);
            checkImage = itemView.findViewById(R.id.check_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Grid items exist only after the load callback has set themeGroups, so getAllThemes
            // returns a list here. The screen that opens gets a copy of the tapped theme made with
            // its own type.
            WebDefaultTheme customTheme = theme.copyAsType(theme.getType());
            List<WebDefaultTheme> themes = getAllThemes();
            ActivityThemeSelect.start(OnlineThemeActivity.this, themes, customTheme);
        }

        public void bind(WebDefaultTheme theme) {
            this.theme = theme;
            // Bundled themes use a thumbnail from the app's assets, named "thumb_" plus the theme
            // name. Any other theme shows a solid swatch of its start colour.
            if (theme.isDefaultAsset()) {
                ImageLoader.loadUrl(thumbImage, "file:///android_asset/skin/wallpaper/thumb_" + theme.getName());
            } else {
                thumbImage.setImageDrawable(new ColorDrawable(theme.getStartColor()));
            }
            updateBorder();
        }

        public void updateBorder() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setStroke(DensityUtils.dpToPx(OnlineThemeActivity.this, 1.0F),
                    currentTheme.equals(theme) ? currentTheme.getThemeColor() : 0x33ffffff);
            // The check mark is only visible on the theme that is currently applied
            ViewUtils.setHidden(checkImage, !currentTheme.equals(theme));
            // The tint tracks the current theme colour even while the check mark is hidden, so it
            // is already right when the mark appears.
            ImageViewCompat.setImageTintList(checkImage, ColorStateList.valueOf(currentTheme.getThemeColor()));
        }
    }

    /**
     * Gathers themes from the colour, custom and "all" groups in list order. It returns null
     * before a successful load.
     */
    public List<WebDefaultTheme> getAllThemes() {
        if (themeGroups == null) return null;
        List<WebDefaultTheme> themes = new ArrayList<>();
        for (ThemeGroup group : themeGroups) {
            if (group.isColors() || group.isCustom() || group.isAll()) {
                themes.addAll(group.getThemes());
            }
        }
        // Copies the applied theme's colour onto the first entry equal to it. This changes that
        // shared theme object, not a copy.
        if (currentTheme != null) {
            for (WebDefaultTheme theme : themes) {
                if (theme.equals(currentTheme)) {
                    theme.setThemeColor(currentTheme.getThemeColor());
                    break;
                }
            }
        }
        return themes;
    }

    /**
     * pagerAdapter is null until the first load, and the cast can fail. In both cases the
     * exception is caught and null is returned.
     */
    public BaseFragment getCurrentFragment() {
        try {
            return (BaseFragment) getSupportFragmentManager().findFragmentByTag(pagerAdapter.makeFragmentTag(viewPager.getId(), viewPager.getCurrentItem()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Themes go only to the custom page. Any other current page, or a null fragment, ignores the
     * call.
     */
    public void applyThemeToCurrentPage(WebDefaultTheme theme) {
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof CustomThemeFragment) {
            ((CustomThemeFragment) currentFragment).applyTheme(theme);
        }
    }

    /**
     * Only the first custom group is changed, and nothing happens before the load.
     */
    public void removeCustomTheme(WebDefaultTheme theme) {
        if (themeGroups != null) {
            for (ThemeGroup group : themeGroups) {
                if (group.isCustom()) {
                    group.getThemes().remove(theme);
                    break;
                }
            }
        }
    }

    /**
     * The new theme goes to the front of the first custom group's list.
     */
    public void addCustomTheme(WebDefaultTheme theme) {
        if (themeGroups != null) {
            for (ThemeGroup group : themeGroups) {
                if (group.isCustom()) {
                    group.getThemes().add(0, theme);
                    break;
                }
            }
        }
    }

    /**
     * The field is refreshed first, because updateBorder compares each item against it when the
     * "updateState" rebind runs.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        currentTheme = (WebDefaultTheme) ThemeManager.getInstance().getAdStyle();
        if (themeAdapter != null) {
            themeAdapter.notifyItemRangeChanged(0, themeAdapter.getItemCount(), "updateState");
        }
    }

    public class ThemePagerAdapter extends FragmentPagerAdapter {
        private List<String> titles;
        private List<BaseFragment> fragments;

        public ThemePagerAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> titles) {
            super(fm);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        /**
         * Without titles, the page's fragment class name is used as its tab label.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return titles == null ? fragments.get(position).getClass().getSimpleName() : titles.get(position);
        }

        /**
         * Builds the same tag FragmentPagerAdapter gives the fragments it adds. For page 2 that is
         * "android:switcher:" plus the pager's view id plus ":2", because getItemId returns the
         * position unless overridden.
         */
        public String makeFragmentTag(int viewId, int index) {
            return "android:switcher:" + viewId + ":" + getItemId(index);
        }
    }
}
