/*
 * Base screen for tabbed file lists. bindView creates the presenter, puts a custom title bar with
 * select-all controls into the toolbar, has the subclass fill the tabs through initTabs, and then
 * links a ViewPager and a TabLayout so each follows the other. Each tab's fragment gets its tag in
 * its arguments, and its list is stored through BundleUtil under that same tag. The select text
 * and box act on the fragment of the current page, and updateSelectState copies that fragment's
 * state back to them. onDestroy removes the pager and tab listeners that bindView added.
 */
package com.prisario.deepcleanmodel.activity;

import app.filetab.FileFragment;
import app.adapter2.AppPagerAdapter;
import app.base2.BaseFragment;
import app.clean.dialog.ExitDialogs;
import app.filetools.ScreenUtil;
import app.dialog3.CommonBaseDialog;
import app.selmevio.Cleaner;
import tabutil.TabLayoutUtil;
import util.BundleUtil;
import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.deepcleanmodel.base.BaseActivity;
import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.view.CustomViewPager;
import com.prisario.deepcleanmodel.view.SelectBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply createPresenter and initTabs, and both are called from bindView, so neither
 * the presenter nor any tab exists before bindView runs.
 */
public abstract class ActivityFileBaseTab extends BaseActivity implements View.OnClickListener {

    protected TabLayout tabLayout;
    protected CustomViewPager viewPager;
    protected TabLayout.TabLayoutOnPageChangeListener pageChangeListener;
    protected TabLayout.ViewPagerOnTabSelectedListener tabSelectedListener;
    protected AppPagerAdapter pagerAdapter;
    protected TextView selectText;
    protected SelectBox selectBox;
    protected View backButton;
    protected TextView titleText;
    /**
     * The list itself is handed out by getAppInfos, not a copy, so callers read and change this
     * same instance.
     */
    private final List<AppInfo> appInfos = new ArrayList<>();
    /**
     * Stays null until bindView calls createPresenter, so cleanApps must not run before bindView.
     */
    private Cleaner presenter;

    public abstract Cleaner createPresenter();

    public List<AppInfo> getAppInfos() {
        return appInfos;
    }

    /**
     * The tag ties two things together: the fragment finds it under "key_flag_name" in its
     * arguments, and BundleUtil stores the tab's list under the same key.
     */
    protected void addFragmentTab(String tag, List<BaseFragment> tabList, ArrayList<AppInfo> appInfos) {
        BaseFragment fragment = createFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_flag_name", tag);
        fragment.setArguments(bundle);
        BundleUtil.put(tag, appInfos);
        tabList.add(fragment);
    }

    /**
     * Call this in the same order as addFragmentTab, because ViewPagerOnTabSelectedListener maps
     * tab index n to page n.
     */
    protected void addTitleTab(String title) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(title);
        tab.setCustomView(createTabView(title));
        tabLayout.addTab(tab);
    }

    protected BaseFragment createFragment() {
        return new FileFragment();
    }

    /**
     * The fragment is found by the tag the adapter builds from the pager id and the position.
     * findFragmentByTag returns null if the fragment manager has not created that page yet, and
     * callers treat null as "not a FileFragment".
     */
    protected Fragment getFragmentAt(int position) {
        return getSupportFragmentManager().findFragmentByTag(pagerAdapter.getFragmentTag(viewPager.getId(), position));
    }

    protected View createTabView(String title) {
        View view = View.inflate(this, LayoutRes.TAB_VIEW, null);
        ((TextView) view.findViewById(IdRes.TAB_TITLE)).setText(title);
        return view;
    }

    protected int getTitleResId() {
        return StringRes.TITLE;
    }

    protected abstract void initTabs(List<BaseFragment> tabList);

    /**
     * The list goes straight to the presenter's clean call.
     */
    public void cleanApps(List<AppInfo> appInfos) {
        presenter.clean(appInfos);
    }

    public void refreshCurrentFragment() {
        updateSelectState(getFragmentAt(viewPager.getCurrentItem()));
    }

    /**
     * A null fragment or one that is not a FileFragment fails the instanceof check, so the select
     * controls keep their previous state.
     */
    public void updateSelectState(Fragment fragment) {
        if (fragment instanceof FileFragment) {
            if (((FileFragment) fragment).isAllChecked()) {
                selectText.setText(StringRes.DESELECT);
                selectBox.setSelected(true);
            } else {
                selectText.setText(StringRes.SELECT);
                selectBox.setSelected(false);
            }
        }
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        // The presenter is created before any view work, so it exists even if the rest of the
        // setup throws.
        presenter = createPresenter();
        Toolbar toolbar = findViewById(IdRes.TOOLBAR);
        toolbar.setNavigationIcon(DrawableRes.BACK_ARROW);
        toolbar.setNavigationOnClickListener(this);

        View view = View.inflate(this, ScreenUtil.getTitleLayout(), null);
        backButton = view.findViewById(IdRes.BACK_BUTTON);
        backButton.setOnClickListener(this);
        titleText = view.findViewById(IdRes.TITLE_TEXT);
        titleText.setText(getTitleResId());
        // The listener removes itself on the first layout, so the check runs only once. For
        // example, a 300px wide view holding text measured at 320px drops to 18sp.
        titleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Shrink the title when its text is wider than the view
                titleText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                titleText.getHeight();
                double width = titleText.getWidth();
                double textWidth = titleText.getPaint().measureText(titleText.getText().toString());
                if (textWidth >= width) {
                    titleText.setTextSize(18);
                }
            }
        });
        toolbar.addView(view, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
        selectText = view.findViewById(IdRes.SELECT_TEXT);
        selectText.setOnClickListener(this);
        selectBox = view.findViewById(IdRes.SELECT_BOX);
        selectBox.setOnClickListener(this);

        tabLayout = findViewById(IdRes.TAB_LAYOUT);
        // Clears any existing tabs so that the titles initTabs adds start at index 0 and line up
        // with the fragment list.
        tabLayout.removeAllTabs();

        List<BaseFragment> tabList = new ArrayList<>();
        // initTabs must fill tabList before AppPagerAdapter is built from it below.
        initTabs(tabList);
        viewPager = findViewById(IdRes.VIEW_PAGER);
        // Keeps up to five pages on each side of the current one alive, so getFragmentAt usually
        // finds neighbouring fragments instead of returning null.
        viewPager.setOffscreenPageLimit(5);
        // These two listeners give the two-way sync: swiping moves the tab indicator, and tapping
        // a tab moves the pager.
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        pagerAdapter = new AppPagerAdapter(getSupportFragmentManager(), tabList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // On every page change the select controls are reset to the new page's state, and
                // its list is refreshed.
                Fragment fragment = getFragmentAt(viewPager.getCurrentItem());
                updateSelectState(fragment);
                if (fragment instanceof FileFragment) {
                    ((FileFragment) fragment).refreshList();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.ACTIVITY_FILE_TAB;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any other view, meaning the back button or the toolbar navigation icon, falls through to
        // onBackPressed.
        if (id == IdRes.SELECT_TEXT || id == IdRes.SELECT_BOX) {
            Fragment fragment = getFragmentAt(viewPager.getCurrentItem());
            if (fragment instanceof FileFragment) {
                ((FileFragment) fragment).toggleSelectAll();
            }
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        ExitDialogs.dismissDialog();
        CommonBaseDialog.dismissAll();
        // The null checks cover a bindView that never reached the point where these listeners were
        // created.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (tabSelectedListener != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tab strip is refreshed on every resume, including the first one after bindView.
        TabLayoutUtil.refresh(tabLayout);
    }
}
