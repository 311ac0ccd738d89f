/*
 * Shows downloads in two tabs, in-progress and finished, as fragments in a ViewPager tied to a
 * TabLayout. The layout comes from getLayoutId and is inflated by ActivityBase before initViews
 * runs. Back presses are handed to the fragment the pager currently shows.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import com.google.android.material.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.R;
import com.prisario.browser.activity.base.BaseMenuFragment;
import com.prisario.browser.activity.fragment.DownloadedFragment;
import com.prisario.browser.activity.fragment.DownloadingFragment;
import theme.ThemeManager;
import app.adapter3.TabPagerAdapter;

import java.util.ArrayList;

public class ActivityDownload extends ActivityBase {

    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;

    @Override
    protected final void initViews(Bundle savedInstanceState) {
        this.toolbar = (Toolbar) findViewById(R.id.download_toolbar);
        this.toolbar.a(new ToolbarBackListener(this));
        this.tabLayout = (TabLayout) findViewById(R.id.download_tab_layout);
        this.viewPager = (ViewPager) findViewById(R.id.download_viewpager);
        // The fragment list and the title list are parallel. Index 0 is the downloading tab and
        // index 1 the downloaded tab, so both lists must keep the same order.
        ArrayList<Fragment> localArrayList = new ArrayList();
        localArrayList.add(new DownloadingFragment());
        localArrayList.add(new DownloadedFragment());
        ArrayList<String> titles = new ArrayList();
        titles.add(getResources().getString(R.string.menu_downloading));
        titles.add(getResources().getString(R.string.menu_downloaded));
        this.pagerAdapter = new TabPagerAdapter(b(), localArrayList, titles);
        this.viewPager.a(this.pagerAdapter);
        this.tabLayout.a(this.viewPager);
        adjustActionBarHeight();
        // This runs last because applySkin uses toolbar and tabLayout, which are only set above.
        applySkin();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    public final void applySkin() {
        // The super call themes the whole content view. The toolbar and tab colours are then
        // applied on top of it.
        super.applySkin();
        ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.applyTheme(this.toolbar);
        this.tabLayout.a(themeManager.getThemeColor());
        this.tabLayout.a(ThemeManager.getUnselectedColor(themeManager.getTextColor()), themeManager.getThemeColor());
    }

    @Override
    public void onBackPressed() {
        boolean backed = false;
        // The fragment is found by the tag TabPagerAdapter derives from the pager's id. If none is
        // found, normal back handling runs. Otherwise the activity's back runs only when the
        // fragment's onBackPressed returns true. Any fragment that is not a DownloadingFragment is
        // cast to DownloadedFragment.
        BaseMenuFragment fragment = (BaseMenuFragment) b().a(TabPagerAdapter.getFragmentTag(this.viewPager.getId(), this.viewPager.b()));
        if (fragment == null) {
            backed = true;
        } else if (fragment instanceof DownloadingFragment) {
            backed = ((DownloadingFragment) fragment).onBackPressed();
        } else {
            backed = ((DownloadedFragment) fragment).onBackPressed();
        }
        if (backed) {
            super.onBackPressed();
        }
    }
}
