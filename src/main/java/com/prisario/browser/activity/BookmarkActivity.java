/*
 * Hosts a single BookmarkFragment in the main container and routes the back key through a fixed
 * chain. Any open folder-tree or new-folder subpage is removed first. The bookmark fragment may
 * then leave select mode, refresh its action mode, or navigate back, and only when none of these
 * applies does the activity close. Both BookmarkFileLauncher result handlers are called for every
 * activity result, whatever its request code.
 */
package com.prisario.browser.activity;

import com.prisario.browser.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.bookmark3.BookmarkFolderTreeFragment;
import app.bookmark3.BookmarkFragment;
import app.bookmark3.BookmarkNewFolderFragment;

import com.prisario.browser.activity.base.WebBaseActivity;

import app.tabs.TabHistoryFragment;

import app.browser.util.BookmarkFileLauncher;
import app.browser.util.FragmentUtils;

public class BookmarkActivity extends WebBaseActivity {

    /**
     * Looks up the tag that initViews uses, so it returns null until that transaction has been
     * applied or if another fragment has replaced it.
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(BookmarkFragment.TAG);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, BookmarkActivity.class));
    }

    @Override
    protected void initViews(Bundle arg0) {
        // replace removes any fragment already in main_fragment_container before adding this one
        // under BookmarkFragment.TAG.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, new BookmarkFragment(), BookmarkFragment.TAG).commit();
    }

    /**
     * 若文件夹相关的子页面正在显示，则将其移除并消费返回事件。
     * 
     * @return 是否消费了返回事件
     */
    public boolean handleFolderDialogBack() {
        // The three tags are checked in this order and only the first match is removed, with a
        // slide-out-right animation, so one back press closes at most one subpage.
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
        if (handleFolderDialogBack()) {
            return;
        }
        Fragment currentFragment = getCurrentFragment();
        // Inside the bookmark fragment the checks run from the most local state outward. Select
        // mode is left first. When canNavigateBack is false, the action mode is refreshed.
        // Otherwise the fragment navigates back if the top of TabHistoryFragment.history is not
        // -1.
        if ((currentFragment instanceof BookmarkFragment)) {
            BookmarkFragment bookmarkFragment = (BookmarkFragment) currentFragment;
            if (bookmarkFragment.isSelectMode()) {
                bookmarkFragment.exitSelectMode();
                return;
            }
            if (!bookmarkFragment.canNavigateBack()) {
                bookmarkFragment.updateActionMode();
                return;
            }
            // When the top of the shared history stack is -1, the press falls through to
            // super.onBackPressed and the activity closes.
            if (TabHistoryFragment.history.peek().intValue() != -1) {
                bookmarkFragment.navigateBack();
                return;
            }
        }
        super.onBackPressed();
    }
}
