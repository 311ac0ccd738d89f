package app.browser.ui;

import android.view.View;

import app.bookmark3.BaseBookmarkFragment;

/** The bookmark search bar of the bookmark screen, which a back press closes first. */
public class BackNavigationHandler extends NavigationHandler {

    public BackNavigationHandler(BaseBookmarkFragment host, View anchorView, View rootView) {
        super(host, anchorView, rootView);
    }

    /** True when back may go on as usual, false while the search bar is open and must close first. */
    public boolean onBackPressed() {
        return !isShowing();
    }
}
