/*
 * Drives the browser's bottom toolbar. It looks up its buttons, tab counter and popup views in the
 * MainActivity layout. Taps go either to WebViewManager navigation or, through
 * ActionDialogs.confirm, to the menu, bookmarks, home page and tab manager. The tab counter is
 * filled by countOpenTabs, which reads AppSettings' secret mode and, on a zero count, may create a
 * home tab or leave secret mode. setTint recolors every bound view, and a long press on the tab
 * window button resets to a home tab and plays a one-second rise-and-fade of the popup container.
 */
package app.browser.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.R;
import com.prisario.browser.activity.BookmarkActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.TabManagerActivity;

import anim.SmoothInterpolator;

import util.ClickUtils;

import util.MainThreadExecutor;
import util.ColorUtils;

import app.ads2.ActionDialogs;

import app.dialogs.BrowserMenuDialog;

import browser.webview.AppSettings;

public class BottomBar implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Source of every findViewById lookup and the owner passed to dialogs and activity launches.
     */
    private final MainActivity activity;
    private AppCompatImageView backButton;
    private AppCompatImageView forwardButton;
    private AppCompatImageView newTabButton;
    private AppCompatImageView menuButton;
    private AppCompatImageView bookmarkButton;
    private AppCompatImageView downloadButton;
    private TextView tabCountView;
    private View containerView;
    private AppCompatImageView iconView;
    private TextView titleView;

    /**
     * Created on the first playFadeAnimation call and reused afterwards.
     */
    private ValueAnimator fadeAnimator;

    public BottomBar(MainActivity activity) {
        this.activity = activity;
        bindViews();
    }

    private void openBookmarks() {
        BookmarkActivity.start(activity);
    }

    private void openTabManager() {
        TabManagerActivity.startTabManager(activity);
    }

    /**
     * Animates containerView from 0 to 1 over 1000 ms; a call while it is still running first
     * cancels it, which resets the container, and then starts over.
     */
    private void playFadeAnimation() {
        if (fadeAnimator == null) {
            fadeAnimator = ValueAnimator.ofFloat(0, 1);
            fadeAnimator.setDuration(1000);
            fadeAnimator.setInterpolator(new SmoothInterpolator());
            fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    containerView.setAlpha(alpha);
                    // Alpha and upward shift grow together: at value 0.5 with a 200 px tall
                    // container, alpha is 0.5 and translationY is -100, reaching -200 at the end.
                    containerView.setTranslationY(-alpha * containerView.getHeight());
                }
            });

            fadeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {
                    containerView.setVisibility(View.VISIBLE);
                    containerView.setAlpha(0);
                    containerView.setTranslationY(0);
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    // The container ends hidden and reset, so the popup is visible only while the
                    // animation runs.
                    containerView.setVisibility(View.INVISIBLE);
                    containerView.setAlpha(0);
                    containerView.setTranslationY(0);
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {
                    containerView.setVisibility(View.INVISIBLE);
                    containerView.setAlpha(0);
                    containerView.setTranslationY(0);
                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {

                }
            });
        } else {
            // cancel() reports onAnimationCancel and onAnimationEnd, both resetting the view,
            // before start() below reports onAnimationStart.
            fadeAnimator.cancel();
        }
        fadeAnimator.start();
    }

    /**
     * Counts tabs for the current mode: in secret mode the traceless WebViews, otherwise all the
     * others. With 5 WebViews of which 2 are traceless, secret mode gives 2 and normal mode gives
     * 3.
     */
    public int countOpenTabs() {
        boolean incognito = AppSettings.getInstance().isSecretMode();
        int count = 0;
        for (int i = 0; i < WebViewManager.getInstance().getWebViewCount(); ++i) {
            CustomWebView webView = WebViewManager.getInstance().getWebViewAt(i);
            // Null entries are skipped here but are still included in getWebViewCount, so in
            // normal mode they count as ordinary tabs.
            if (webView != null && webView.isTracelessMode()) {
                count++;
            }
        }
        if (!incognito) {
            count = WebViewManager.getInstance().getWebViewCount() - count;
        }
        // A zero count opens a new home tab or clears the mode, and recounts. If there are no
        // tabs at all, this recurses until the flags no longer change the result.
        if (count == 0) {
            if (!AppSettings.getInstance().isSecretMode()) {
                WebViewManager.getInstance().resetToHome(false);
            } else {
                AppSettings.getInstance().setSecretMode(false);
            }
            return countOpenTabs();
        }
        return count;
    }

    /**
     * Counts on the main thread 100 ms after the call rather than at once; the null check skips
     * the update when the tab counter view was not found.
     */
    public void refreshTabCount() {
        MainThreadExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                int count = countOpenTabs();
                if (tabCountView != null) {
                    tabCountView.setText(String.valueOf(count));
                }
            }
        }, 100);
    }

    public void setNavEnabled(boolean canGoBack, boolean canGoForward) {
        backButton.setEnabled(canGoBack);
        forwardButton.setEnabled(canGoForward);
    }

    /**
     * Applies one color to all bound views; it must follow bindViews, because every field here is
     * dereferenced without a null check.
     */
    public void setTint(int color) {
        // Navigation arrows: color list built from the color and a translucent variant of it.
        ImageViewCompat.setImageTintList(backButton, ColorUtils.createColorStateList(color, color & 0x4dffffff));
        // Same list as for the back button. ANDing with 0x4dffffff keeps the RGB bits and limits
        // alpha to the bits of 0x4d: 0xFF202020 becomes 0x4D202020, about 30% opacity.
        ImageViewCompat.setImageTintList(forwardButton, ColorUtils.createColorStateList(color, color & 0x4dffffff));

        // Bottom bar icons.
        newTabButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        menuButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        bookmarkButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        downloadButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        // Popup icon, tab count and title.
        iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        tabCountView.setTextColor(color);
        titleView.setTextColor(color);
    }

    /**
     * Public and also called from the constructor; calling it again repeats the lookups and
     * re-registers this object as listener. The download button is only looked up, so that setTint
     * can color it.
     */
    public void bindViews() {
        backButton = activity.findViewById(R.id.miniBrowserPrevious);
        forwardButton = activity.findViewById(R.id.miniBrowserNext);

        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);

        menuButton = activity.findViewById(R.id.miniBrowserMenu);
        menuButton.setOnClickListener(this);

        bookmarkButton = activity.findViewById(R.id.miniBrowserBookMark);
        bookmarkButton.setOnClickListener(this);

        newTabButton = activity.findViewById(R.id.miniBrowserSearch);
        newTabButton.setOnClickListener(this);

        downloadButton = activity.findViewById(R.id.miniBrowserDownload);

        // The tab window button takes both click and long click: a tap opens the tab manager,
        // while a long press resets to a home tab.
        activity.findViewById(R.id.show_window_main).setOnClickListener(this);
        activity.findViewById(R.id.show_window_main).setOnLongClickListener(this);

        tabCountView = activity.findViewById(R.id.top_browsing);
        // Counting here may already open a home tab or turn off secret mode, as countOpenTabs does
        // on a zero count.
        tabCountView.setText(String.valueOf(countOpenTabs()));

        containerView = activity.findViewById(R.id.container_content);
        iconView = activity.findViewById(R.id.icon);
        titleView = activity.findViewById(R.id.title);
    }

    public void openSettings() {
        BrowserMenuDialog.showMenu(activity);
    }

    @Override
    public void onClick(View v) {
        // Any tap is dropped when ClickUtils.isClickAllowed returns false, before any action mode
        // is finished.
        if (!ClickUtils.isClickAllowed())
            return;

        // Ends any active action mode in the WebViews before navigation or a dialog takes over.
        WebViewManager.getInstance().finishActionMode();
        int id = v.getId();
        if (id == R.id.miniBrowserPrevious) {
            // activity.onTabsCleared runs before the navigation call for back, forward and new-tab
            // taps.
            activity.onTabsCleared();
            WebViewManager.getInstance().goBack();
        } else if (id == R.id.miniBrowserNext) {
            activity.onTabsCleared();
            WebViewManager.getInstance().goForward();
        } else if (id == R.id.miniBrowserMenu) {
            ActionDialogs.confirm(activity, true, new Runnable() {
                @Override
                public void run() {
                    // The confirm callback may run after the activity has paused; the menu is then
                    // not shown, and pendingRefresh is set on the activity instead.
                    if (activity.isActivityResumed()) {
                        openSettings();
                    } else {
                        activity.pendingRefresh = true;
                    }
                }
            });
        } else if (id == R.id.miniBrowserBookMark) {
            ActionDialogs.confirm(activity, true, () -> openBookmarks());
        } else if (id == R.id.miniBrowserSearch) {
            activity.onTabsCleared();
            // On a blank page the tap does nothing beyond onTabsCleared; otherwise the home page
            // opens only after the confirm step.
            if (!WebViewManager.getInstance().isBlankPage()) {
                ActionDialogs.confirm(activity, true, () -> WebViewManager.getInstance().openHomePage());
            }
        } else if (id == R.id.show_window_main) {
            ActionDialogs.confirm(activity, true, () -> openTabManager());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Long press opens a new home tab and plays the popup animation once the confirm step is
        // done.
        if (v.getId() == R.id.show_window_main) {
            ActionDialogs.confirm(activity, true, new Runnable() {
                @Override
                public void run() {
                    WebViewManager.getInstance().resetToHome(false);
                    playFadeAnimation();

                }
            });
            // Returning true consumes the long press, so onClick is not also delivered for this
            // gesture; other views return false and keep their default handling.
            return true;
        }
        return false;
    }
}
