/*
 * Shows a HostFragment whose ViewPager holds the bookmark list and history pages, opened at the
 * page given by the page_index extra. handlePanelBack first lets the current page leave select,
 * edit or batch-selection mode, then removes the first open folder subpage. If nothing was
 * consumed, page 0 is showing and TabHistoryFragment.history has a top other than -1, the bookmark
 * list navigates back. In every other case the activity closes.
 */
package com.prisario.browser.activity;

import com.prisario.browser.R;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.bookmark3.BookmarkFolderTreeFragment;
import app.bookmark3.BookmarkListFragment;
import app.bookmark3.BookmarkNewFolderFragment;
import app.bookmark3.HistoryStyleBFragment;
import app.bookmark3.HostFragment;

import com.prisario.browser.activity.base.WebBaseActivity;

import app.tabs.TabHistoryFragment;

import app.browser.util.BookmarkFileLauncher;
import app.browser.util.FragmentUtils;

import java.util.Stack;

public class BookmarkHistoryActivity extends WebBaseActivity {
    @Override
    protected void initViews(Bundle arg0) {
        // A missing intent or extra leaves index at 0, which uses the no-argument HostFragment;
        // any other value, for example 1, goes through HostFragment.newInstance(1).
        int index = 0;
        if (getIntent() != null) {
            index = getIntent().getIntExtra("page_index", 0);
        }
        HostFragment side = index == 0 ? new HostFragment() : HostFragment.newInstance(index);
        // commitAllowingStateLoss lets the transaction go through even after state has been saved;
        // the tag FragmentMenuLeft is how onBackPressed finds this panel again.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, side, "FragmentMenuLeft").commitAllowingStateLoss();
    }

    /**
     * 当侧边面板的编辑/多选模式激活时，优先消费返回事件以退出该模式；
     * 否则若文件夹相关的子页面正在显示，则将其移除。
     * 
     * @return 是否消费了返回事件
     */
    public boolean handlePanelBack(final HostFragment panel) {
        // A bookmark list or history page with no mode to leave falls through to the folder
        // subpage checks below.
        if (panel != null) {
            // getPageFragment gives the page the panel is currently showing; only
            // BookmarkListFragment and HistoryStyleBFragment have modes to leave here.
            Fragment currentFragment = panel.getPageFragment();
            if (currentFragment instanceof BookmarkListFragment) {
                BookmarkListFragment bookmarkFragment = (BookmarkListFragment) currentFragment;
                // Select mode is checked before hasSelection, so a page in select mode just leaves
                // it, while a selection outside select mode gets updateActionMode instead.
                if (bookmarkFragment.isSelectMode()) {
                    bookmarkFragment.exitSelectMode();
                    return true;
                }
                if (bookmarkFragment.hasSelection()) {
                    bookmarkFragment.updateActionMode();
                    return true;
                }
            } else if (currentFragment instanceof HistoryStyleBFragment) {
                HistoryStyleBFragment historyFragment = (HistoryStyleBFragment) currentFragment;
                if (historyFragment.isEditMode()) {
                    historyFragment.exitEditMode();
                    return true;
                }
                if (historyFragment.isBatchHelperActive()) {
                    historyFragment.stopBatchSelection();
                    return true;
                }
            }
        }

        // Only the first matching subpage is removed per press, and the tags are checked in the
        // same order as BookmarkActivity.handleFolderDialogBack.
        BookmarkFolderTreeFragment treeFragment = (BookmarkFolderTreeFragment) getSupportFragmentManager().findFragmentByTag("BookmarkFolderTreeFragmentBookmarkNewFolderFragment");
        if (treeFragment != null) {
            FragmentUtils.removeFragment(this, treeFragment, R.anim.slide_in_right, R.anim.slide_out_right);
            return true;
        }
        BookmarkNewFolderFragment newFolderFragment = (BookmarkNewFolderFragment) getSupportFragmentManager().findFragmentByTag("BookmarkNewFolderFragment");
        if (newFolderFragment != null) {
            FragmentUtils.removeFragment(this, newFolderFragment, R.anim.slide_in_right, R.anim.slide_out_right);
            return true;
        }
        BookmarkFolderTreeFragment folderFragment = (BookmarkFolderTreeFragment) getSupportFragmentManager().findFragmentByTag("BookmarkFolderTreeFragment");
        if (folderFragment != null) {
            FragmentUtils.removeFragment(this, folderFragment, R.anim.slide_in_right, R.anim.slide_out_right);
            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_fragment_container;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        BookmarkFileLauncher.onBackupBookmarkResult(this, requestCode, resultCode, intent);
        BookmarkFileLauncher.onImportBookmarkResult(this, requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        HostFragment side = (HostFragment) getSupportFragmentManager().findFragmentByTag("FragmentMenuLeft");
        if (side != null) {
            if (handlePanelBack(side)) {
                return;
            }
            // history is the static stack shared with TabHistoryFragment. A null stack, a top
            // value of -1, or a pager on any page other than 0 skips the navigate-back step and
            // closes the activity.
            Stack<Integer> history = TabHistoryFragment.history;
            if (!(history == null || history.peek().intValue() == -1 || side.viewPager.getCurrentItem() != 0)) {
                // Page 0 of side.fragments is cast to BookmarkListFragment, and its navigateBack
                // consumes the press.
                BookmarkListFragment bookmarkFragment = (BookmarkListFragment) side.fragments.get(0);
                bookmarkFragment.navigateBack();
                return;
            }
        }
        super.onBackPressed();
    }
}
