/*
 * Shows downloads and offline pages as two tabs in a pager, with a shared toolbar whose more
 * button opens a select or sort menu. Every action looks up the fragment on the current page
 * through the adapter's tag for the pager id and position. It then branches on whether that
 * fragment is the downloads or the offline-pages type. Sort choices are saved in AppPreferences
 * under one key per tab, and sortIndexOf turns them back into a popup position. Public setters
 * switch the toolbar and pager into edit, empty or search states.
 */
package com.prisario.browser.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapter3.TabPagerAdapter;
import app.bookmark3.DownloadOfflineFragment;
import app.bookmark3.OfflinePageFragment;
import app.browser.util.AppPreferences;
import app.browser.util.BrowserUtils;
import app.dialogs.OptionPopup;

import com.google.android.material.tabs.TabLayout;
import com.prisario.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.view.CustomViewPager;

import popup.SelectPopup;

import app.util2.DensityUtils;
import util.ViewUtils;

import theme.ThemeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.view.Gravity;

public class DownloadOfflinePageActivity extends WebBaseActivity implements View.OnClickListener, OptionPopup.ItemActionListener, ViewPager.OnPageChangeListener {
    private ImageView moreButton;
    private ViewFlipper contentFlipper;
    private TabLayout tabLayout;
    private List<String> tabTitles = new ArrayList<>();
    private CustomViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private TextView titleView;

    /**
     * The order matters: onClick treats the last entry as the sort item and marks it checked.
     */
    private int[] getToolbarMenuIds() {
        return new int[]{R.string.prisario_select, R.string.sort_by};
    }

    /**
     * Turns a stored sort key into a popup position that matches the item order built in
     * onItemAction. Example: "totalSize" gives 1 and "type" gives 3. A missing or unknown value
     * falls back to 2, the same as "date".
     */
    private int sortIndexOf(String key) {
        String sortBy = AppPreferences.getInstance().getString(key, "date");
        if ("date".equals(sortBy)) {
            return 2;
        }
        if ("fileName".equals(sortBy)) {
            return 0;
        }
        if ("totalSize".equals(sortBy)) {
            return 1;
        }
        return "type".equals(sortBy) ? 3 : 2;
    }

    private void selectFirstPage() {
        viewPager.setCurrentItem(0, false);
    }

    private void selectPage(int position) {
        viewPager.setCurrentItem(position, false);
    }

    @Override
    protected void initViews(Bundle bundle) {
        app.ads2.ActionDialogs.setSkipAd(true);
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(this);
        moreButton = findViewById(R.id.imgMore);
        moreButton.setOnClickListener(this);
        titleView = findViewById(R.id.tvTitle);
        contentFlipper = findViewById(R.id.content_flipper);
        tabLayout = findViewById(R.id.tabs_layout);
        viewPager = findViewById(R.id.view_pager);

        Intent intent = getIntent();
        String tag = null;
        boolean shouldMoveToFirst = false;
        if (intent != null) {
            // The tag is read again through getIntent(), which is the same intent that was checked
            // just above.
            tag = getIntent().getStringExtra("download_progress_tag");
            // Jump to downloads if tag present OR explicit key_show_download flag
            shouldMoveToFirst = !TextUtils.isEmpty(tag) || intent.getBooleanExtra("key_show_download", false);
        }

        ArrayList<Fragment> fragments = new ArrayList<>();
        Bundle args = new Bundle();
        // The tag goes only to the downloads page. It may be null when the intent carries none.
        args.putString("download_progress_tag", tag);
        DownloadOfflineFragment downloadFrag = new DownloadOfflineFragment();
        downloadFrag.setArguments(args);
        fragments.add(downloadFrag);
        // Fragments and titles are added in the same order, so position 0 is downloads and
        // position 1 is offline pages.
        fragments.add(new OfflinePageFragment());

        tabTitles.clear();
        tabTitles.add(getResources().getString(R.string.download));
        tabTitles.add(getResources().getString(R.string.offline_page));

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        if (intent != null) {
            // A tag or key_show_download overrides page_index. Example: page_index 1 with no tag
            // opens offline pages, but the same intent with a tag opens downloads.
            final int initialPage = intent.getIntExtra("page_index", 0);
            if (shouldMoveToFirst) {
                // The page change is deferred through ViewUtils.runWhenMeasured rather than set at
                // once, and it does not animate.
                ViewUtils.runWhenMeasured(viewPager, () -> selectFirstPage());
            } else if (initialPage != 0) {
                ViewUtils.runWhenMeasured(viewPager, () -> selectPage(initialPage));
            }
        }

        viewPager.addOnPageChangeListener(this);
        // Must come after setAdapter so that the tabs take their titles from the adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onItemAction(int actionId, int position) {
        if (actionId == R.string.prisario_select) {
            // The cast in the else branch assumes any page that is not the downloads fragment is
            // an offline-pages fragment.
            Fragment fragmentItem = getSupportFragmentManager().findFragmentByTag(pagerAdapter.fragmentNameOf(viewPager.getId(), viewPager.getCurrentItem()));
            if (fragmentItem instanceof DownloadOfflineFragment) {
                ((DownloadOfflineFragment) fragmentItem).enterEditMode(null);
                return;
            } else {
                ((OfflinePageFragment) fragmentItem).startEditMode(null);
                return;
            }
        }
        if (actionId == R.string.sort_by) {
            Fragment fragmentItem2 = getSupportFragmentManager().findFragmentByTag(pagerAdapter.fragmentNameOf(viewPager.getId(), viewPager.getCurrentItem()));
            if (fragmentItem2 instanceof DownloadOfflineFragment) {
                DownloadOfflineFragment downloadsFrag = (DownloadOfflineFragment) fragmentItem2;
                // The sort popup opens only when the list has entries. With an empty list the
                // action does nothing.
                if (downloadsFrag.getAdapter().getCount() > 0) {
                    int sortIndexOfOffline = sortIndexOf("prisario_download_sort_by");
                    List<Integer> sortItems = new ArrayList<>();
                    sortItems.add(R.string.sortName);
                    sortItems.add(R.string.fileSize);
                    sortItems.add(R.string.addedTime);
                    sortItems.add(R.string.category);
                    // The popup is 196 dp wide, opens on the saved choice, and hangs from the more
                    // button. Each choice re-sorts the page and saves its key so the next popup
                    // opens on it.
                    new SelectPopup(this, new SelectPopup.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int sortType) {
                            if (sortType == 0) {
                                downloadsFrag.loadSorted(true, "fileName");
                                AppPreferences.getInstance().putString("prisario_download_sort_by", "fileName");
                            } else if (sortType == 1) {
                                downloadsFrag.reloadSorted("totalSize");
                                AppPreferences.getInstance().putString("prisario_download_sort_by", "totalSize");
                            } else if (sortType == 2) {
                                downloadsFrag.reloadSorted("date");
                                AppPreferences.getInstance().putString("prisario_download_sort_by", "date");
                            } else if (sortType == 3) {
                                downloadsFrag.loadByType();
                                AppPreferences.getInstance().putString("prisario_download_sort_by", "type");
                            }
                        }
                    }, DensityUtils.dpToPx(this, 196.0f), sortIndexOfOffline, sortItems).show(this.moreButton, 53);
                    return;
                }
                return;
            }
            // The offline tab offers only the first three sort options, so index 3 never occurs
            // here.
            OfflinePageFragment offlinePagesFrag = (OfflinePageFragment) fragmentItem2;
            if (offlinePagesFrag.getItemCount() > 0) {
                int sortIndexOfOffline = sortIndexOf("prisario_offline_web_sort_by");
                List<Integer> sortItems = new ArrayList<>();
                sortItems.add(R.string.sortName);
                sortItems.add(R.string.fileSize);
                sortItems.add(R.string.addedTime);
                new SelectPopup(this, new SelectPopup.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int sortType) {
                        if (sortType == 0) {
                            // The offline choice is only stored here. refresh() is then called so
                            // the page reloads.
                            AppPreferences.getInstance().putString("prisario_offline_web_sort_by", "fileName");
                        } else if (sortType == 1) {
                            AppPreferences.getInstance().putString("prisario_offline_web_sort_by", "totalSize");
                        } else if (sortType == 2) {
                            AppPreferences.getInstance().putString("prisario_offline_web_sort_by", "date");
                        }
                        offlinePagesFrag.refresh();
                    }
                }, DensityUtils.dpToPx(this, 196.0f), sortIndexOfOffline, sortItems).show(this.moreButton, 53);
            }
        }
    }

    @Override
    public void applyWindowStyle() {
        super.applyWindowStyle();
        // Night mode gives white text and day mode black. The unselected colour masks the alpha to
        // half. Example: white 0xFFFFFFFF becomes 0x80FFFFFF, and black 0xFF000000 becomes
        // 0x80000000.
        int textColorRes = ThemeManager.getInstance().loadNightMode() ? Color.WHITE : Color.BLACK;
        ThemeManager.getInstance().applyTabColors(tabLayout, textColorRes, 0x80ffffff & textColorRes);
    }

    /**
     * An empty page shows the flipper's second child, stops paging and re-evaluates the more
     * button.
     */
    public void setEmptyState(boolean empty) {
        contentFlipper.setDisplayedChild(empty ? 1 : 0);
        viewPager.setCanScroll(!empty);
        updateMoreButton();
    }

    public void setPagerLocked(boolean locked) {
        viewPager.setCanScroll(!locked);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void updateMoreButton() {
        // The button shows only while the current page has items. INVISIBLE keeps its space in the
        // toolbar.
        Fragment fragmentItem = getSupportFragmentManager().findFragmentByTag(pagerAdapter.fragmentNameOf(viewPager.getId(), viewPager.getCurrentItem()));
        boolean visible = false;
        if (fragmentItem instanceof DownloadOfflineFragment) {
            if (((DownloadOfflineFragment) fragmentItem).getAdapterItemCount() > 0) {
                visible = true;
            }
        } else if (((OfflinePageFragment) fragmentItem).getItemCount() > 0) {
            visible = true;
        }
        moreButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Edit mode of a page: cancel takes the place of back, the tabs and paging stop and the more
     * button hides; leaving it brings them back and restores the title.
     */
    public void setEditMode(boolean editMode) {
        findViewById(R.id.imgBack).setVisibility(editMode ? View.GONE : View.VISIBLE);
        findViewById(R.id.tvCancel).setVisibility(editMode ? View.VISIBLE : View.GONE);
        tabLayout.setVisibility(editMode ? View.GONE : View.VISIBLE);
        setPagerLocked(editMode);
        if (editMode) {
            moreButton.setVisibility(View.INVISIBLE);
        } else {
            titleView.setText(R.string.download_offline_title);
            updateMoreButton();
        }
    }

    /**
     * While a page shows its search bar the pager stays on that page.
     */
    public void setSearchBarShown(boolean shown) {
        setPagerLocked(shown);
    }

    /**
     * The count is formatted into the menu_bookmarks_title string.
     */
    public void setTitleCount(int count) {
        titleView.setText(String.format(getString(R.string.menu_bookmarks_title), count));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.browser_activity_download_offline_page;
    }

    @Override
    public void onBackPressed() {
        // The current page may consume back first, for example to leave its own mode. Only if it
        // does not does the activity close.
        Fragment fragmentItem = getSupportFragmentManager().findFragmentByTag(pagerAdapter.fragmentNameOf(viewPager.getId(), viewPager.getCurrentItem()));
        if ((fragmentItem instanceof OfflinePageFragment && ((OfflinePageFragment) fragmentItem).handleBack()) || (fragmentItem instanceof DownloadOfflineFragment && ((DownloadOfflineFragment) fragmentItem).handleBackPress())) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel and back share a path, so both let the page handle the press before the activity
        // does.
        if (id == R.id.imgBack || id == R.id.tvCancel) {
            onBackPressed();
            return;
        }
        if (id == R.id.imgMore) {
            int[] moreMenuIds = getToolbarMenuIds();
            OptionPopup optionPopup = new OptionPopup(this, moreMenuIds, true);
            optionPopup.setActionListener(this);
            if (moreMenuIds[moreMenuIds.length - 1] == R.string.sort_by) {
                // With the two menu ids this builds {false, true}, marking the sort entry as
                // checked.
                boolean[] checkedStates = new boolean[moreMenuIds.length];
                Arrays.fill(checkedStates, false);
                checkedStates[moreMenuIds.length - 1] = true;
                optionPopup.setCheckedStates(checkedStates);
            }
            int[] screenOffset = new int[2];
            view.getLocationOnScreen(screenOffset);
            // The y offset puts the popup just below the button.
            optionPopup.showAt(view, Gravity.TOP | Gravity.END, 0, screenOffset[1] + view.getHeight());
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        // Each page change re-checks the more button against the new page's item count.
        updateMoreButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just once, before the tabs are used again.
        BrowserUtils.disableTabLongClick(tabLayout);
    }
}
