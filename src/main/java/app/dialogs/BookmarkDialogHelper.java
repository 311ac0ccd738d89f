/*
 * Shows the bookmark panel as a dialog fragment whose pager holds two pages: an edit fragment
 * first and a search fragment second. Swiping is turned off, so pages change only through
 * setCurrentPage. Two static fields carry edit state that other code can read and set, and both
 * are reset each time the dialog is dismissed. The dialog registers as a theme listener in
 * onCreate, unregisters in onDestroyView, and re-themes its content on each change. In portrait
 * its height comes from dimension resources; in landscape it wraps its content.
 */
package app.dialogs;

import com.prisario.browser.R;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.adapter3.TabPagerAdapter;
import app.browser.ui.WebViewManager;
import app.data2.ActionEvent;
import org.greenrobot.eventbus.EventBus;
import util.ScreenUtils;
import bookmark.search.BookmarkEditFragment;
import bookmark.search.BookmarkSearchFragment;
import theme.ThemeManager;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class BookmarkDialogHelper extends BaseDialogFragment implements ThemeManager.OnThemeChangeListener, View.OnClickListener {
    /**
     * Static, so the value is shared by every instance; onDismiss clears it, so it is only
     * meaningful while a dialog is open.
     */
    public static BookmarkItem editingItem;
    public static boolean folderChanged;
    private View contentView;
    private TabPagerAdapter pagerAdapter;

    private boolean showAllFunctions;
    private CustomViewPager viewPager;

    public static BookmarkDialogHelper newInstance() {
        return new BookmarkDialogHelper();
    }

    /**
     * Both flags go into the fragment arguments, which the framework keeps when it recreates the
     * fragment; onCreateView reads them back.
     */
    public static BookmarkDialogHelper newInstanceWithOptions(boolean allFunctions, boolean editing) {
        Bundle args = new Bundle();
        args.putBoolean("show_all_functions", allFunctions);
        args.putBoolean("edit_mode", editing);
        BookmarkDialogHelper dialog = new BookmarkDialogHelper();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The lookup only finds the dialog if it was shown with the class's simple name as its tag;
     * otherwise it returns null.
     */
    public static Fragment findInActivity(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(BookmarkDialogHelper.class.getSimpleName());
    }

    public static Fragment findInParent(Fragment fragment) {
        return fragment.getChildFragmentManager().findFragmentByTag(BookmarkDialogHelper.class.getSimpleName());
    }

    /**
     * Starts from half the bookmark height. When the page is blank and not all functions are shown,
     * it subtracts the add row and a 5dp gap.
     */
    private int getPagerHeight() {
        int height = activity.getResources().getDimensionPixelSize(R.dimen.half_bookmark_height);
        if (WebViewManager.getInstance().isBlankPage() && !showAllFunctions) {
            height -= activity.getResources().getDimensionPixelSize(R.dimen.bookmark_add_height);
            height -= activity.getResources().getDimensionPixelSize(R.dimen.dp_5);
        }
        return height;
    }

    /**
     * Posts an ActionEvent with a null value and index 109 on the default EventBus; subscribers
     * tell it apart by that index.
     */
    public static void postRefreshEvent() {
        ActionEvent event = new ActionEvent();
        event.setValueAndIndex(null, 109);
        EventBus.getDefault().post(event);
    }

    @Override
    protected int getWindowHeight(Configuration configuration) {
        // Landscape lets the window wrap its content; portrait gets the fixed pager height
        // computed from resources.
        if (ScreenUtils.isLandscape(configuration)) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return getPagerHeight();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.dialog_bookmark, container, false);
        viewPager = contentView.findViewById(R.id.dialog_bookmark_pager);
        // Insertion order fixes the page numbers used by setCurrentPage: 0 is the edit page and 1
        // is the search page.
        List<Fragment> fragments = new ArrayList<>(2);
        if (getArguments() != null) {
            showAllFunctions = getArguments().getBoolean("show_all_functions", false);
            boolean isEditing = getArguments().getBoolean("edit_mode", false);
            fragments.add(BookmarkEditFragment.newInstance(showAllFunctions, isEditing));
            fragments.add(BookmarkSearchFragment.newInstance(showAllFunctions));
        } else {
            fragments.add(new BookmarkEditFragment());
            fragments.add(new BookmarkSearchFragment());
        }
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With scrolling disabled the user cannot swipe between pages.
        viewPager.setCanScroll(false);
        ThemeManager.getInstance().applyViewTheme(contentView);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // This pairs with the addListener in onCreate, so theme changes stop arriving once the
        // view is gone, even if the fragment itself lives on.
        ThemeManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Resets the shared static edit state so the next dialog does not inherit a stale item or
        // flag.
        BookmarkDialogHelper.editingItem = null;
        BookmarkDialogHelper.folderChanged = false;
        super.onDismiss(dialog);
    }

    public void setCurrentPage(int page) {
        // Before onCreateView has run, viewPager is null and the call is ignored; otherwise the
        // switch is animated.
        if (viewPager != null) {
            viewPager.setCurrentItem(page, true);
        }
    }

    @Override
    public void onThemeChanged() {
        // Rebuilds the background first, then reapplies theme colours to the whole content tree.
        applyBackground(prepareContentView(contentView));
        ThemeManager.getInstance().applyViewTheme(contentView);
    }
}
