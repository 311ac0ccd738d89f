/*
 * Builds a HomePageDisplay for the given container and attaches it in the constructor, then
 * forwards list data, lifecycle, orientation and theme calls to it one for one. As a
 * HistoryListener it switches the container's visibility on each url it is told of. getHomePage,
 * getHomeView, getHomeInfo and getPresenter all return this object, and getDisplay and
 * getHomeDisplay return the same display, so callers holding any of them reach one instance.
 * release() unregisters the display's layout listener and detaches it.
 */
package app.browser.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.entity.HomePageItem;

import java.util.List;

import app.home.HomePageDisplay;
import browser.webview.HistoryListener;

/**
 * The home-page panel of MainActivity: owns the HomePageDisplay shown in the home container and
 * answers for it as page, view, presenter and thumbnail source.
 */
public class HomeSource implements HistoryListener {

    private final MainActivity activity;
    private final ViewGroup container;
    private final HomePageDisplay display;

    public HomeSource(MainActivity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        this.display = new HomePageDisplay(activity, container);
        // Because the display is attached here, a new HomeSource shows its content without a
        // setCurrentIndex call.
        this.display.attach();
    }

    /** The tab's url changed: the home panel shows only on the home page. */
    @Override
    public void accept(String url) {
        // Exact string comparison: a null url, or the home url with a query or fragment appended,
        // hides the panel.
        container.setVisibility("file:///android_asset/home/home_page.html".equals(url) ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    public HomePageDisplay getDisplay() {
        return display;
    }

    public HomePageDisplay getHomeDisplay() {
        return display;
    }

    public HomeSource getHomePage() {
        return this;
    }

    public HomeSource getHomeView() {
        return this;
    }

    public HomeSource getHomeInfo() {
        return this;
    }

    public HomeSource getPresenter() {
        return this;
    }

    public void setItems(List<HomePageItem> items) {
        display.setItems(items);
    }

    public List<HomePageItem> getItems() {
        return display.getItems();
    }

    public void notifyChanged() {
        display.notifyDataChanged();
    }

    public void refresh() {
        // Does the same as notifyChanged().
        display.notifyDataChanged();
    }

    public void onPause() {
        display.pause();
    }

    public void onResume() {
        display.resume();
    }

    public void setCurrentIndex(int index) {
        // A negative index detaches the display and any index from zero up attaches it, e.g. -1
        // detaches while 0 or 5 attach.
        if (index < 0) {
            display.detach();
        } else {
            display.attach();
        }
    }

    public void setIconPath(String path) {
        display.setPendingItemIcon(path);
    }

    public Bitmap getBitmap() {
        return display.getHeaderBitmap();
    }

    public Rect getBounds() {
        // The rectangle starts at the container's own origin, not its position on screen; before
        // layout both sizes are 0.
        return new Rect(0, 0, container.getWidth(), container.getHeight());
    }

    public boolean handleBack() {
        // Never consumes the back press, so the caller always handles it.
        return false;
    }

    public void onOrientationChanged() {
        display.updateLayoutManager();
    }

    public void onThemeChanged() {
        display.refreshTheme();
    }

    public void release() {
        display.unregisterLayoutListener();
        display.detach();
    }
}
