/*
 * Shows one gift view in a dialog whose content is rebuilt for portrait or landscape on each
 * configuration change. A static currentDialog tracks the dialog opened through showGiftView, so
 * dismissCurrent and isDialogShowing can act on it from anywhere, and onShow and onDismiss keep
 * that handle in step. The dismiss callback runs at most once per dialog, whether the dialog
 * closes through dismissCurrent or a normal dismiss, and it also runs when opening fails.
 */
package app.wall2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.prisario.appwall.GiftEntity;
import com.lb.library.configuration.ConfigurationFrameLayout;

import adconfig.AppWallStats;

import resources.ResourceIds;

import app.gift.dialog.BaseGiftDialogHelper;
import app.gift.dialog.GiftViewProvider;
import app.prinolia.AppWallAnalytics;
import app.wall.AppWallManager;

import ui.ConfigurationListener;

import util.ScreenUtils;
import app.util.StatusBarUtils;

import appwall.util.DebugFlags;

/**
 * Display gift when click gift item
 */
public class GiftDisplayDialog extends Dialog implements DialogInterface.OnDismissListener, ConfigurationListener, DialogInterface.OnShowListener {
    /**
     * Set in the constructor from the app wall's auto-show setting. When true, the window is made
     * full screen and show() adds it differently.
     */
    private boolean fullScreen = false;
    /**
     * Nulled after its first run, so it cannot fire twice.
     */
    private Runnable onDismissCallback;
    private final GiftViewProvider giftView;
    private final ConfigurationFrameLayout container;
    /**
     * Holds a single dialog: opening another through showGiftView replaces the handle without
     * closing the earlier dialog.
     */
    private static GiftDisplayDialog currentDialog;

    public GiftDisplayDialog(Context context, GiftViewProvider giftView, Runnable onDismissCallback) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        this.onDismissCallback = onDismissCallback;
        this.giftView = giftView;
        container = new ConfigurationFrameLayout(context);
        container.setOnConfigurationChangeListener(this);
        // full screen dialog
        if (fullScreen = AppWallManager.getInstance().getSettings().isAutoShow()) {
            StatusBarUtils.setFullScreen(getWindow());
        }
        // Called once by hand before setContentView, so the container already holds the view for
        // the current orientation.
        onConfigurationChange(context.getResources().getConfiguration());
        setContentView(container);
        setOnDismissListener(this);
        setOnShowListener(this);
        AppWallAnalytics.logCount(context, 0, 0);
    }

    public static void dismissCurrent() {
        if (currentDialog != null) {
            // The callback runs before dismiss, so the onDismiss that follows finds it null and
            // does not run it again.
            currentDialog.runDismissCallback();
            try {
                currentDialog.dismiss();
                // Reached only if dismiss did not throw; onDismiss will usually have cleared the
                // handle already.
                currentDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void runDismissCallback() {
        if (onDismissCallback != null) {
            onDismissCallback.run();
            onDismissCallback = null;
        }
    }

    public static boolean isDialogShowing() {
        try {
            // Any exception from isShowing is treated as not showing.
            return currentDialog != null && currentDialog.isShowing();
        } catch (Exception e) {
        }
        return false;
    }

    private void layoutWindow(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        // Applied after every show: 90% of the screen width, height wrapping the content, no
        // horizontal margin and a half-strength dim behind.
        params.width = ScreenUtils.getScreenWidth(getContext(), 0.9f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.horizontalMargin = 0;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(ResourceIds.gift_dialog_bg);
    }

    public static void showGift(Context context, GiftEntity gift, Runnable onDismissCallback) {
        showGiftView(context, BaseGiftDialogHelper.create(context, gift), onDismissCallback);
    }

    public static void showGiftView(Context context, GiftViewProvider giftView, Runnable onDismissCallback) {
        if (context != null) {
            try {
                currentDialog = new GiftDisplayDialog(context, giftView, onDismissCallback);
                currentDialog.show();
                AppWallStats.trackShow(1);
            } catch (Exception e) {
                DebugFlags.logError("GiftDisplayDialog", e);
                // If construction or show throws, the callback still runs so the caller is not
                // left waiting on a dialog that never appeared.
                if (onDismissCallback != null) {
                    onDismissCallback.run();
                }
            }
        }
    }

    @Override
    public void onConfigurationChange(Configuration configuration) {
        if (getWindow() != null) {
            // The old view is removed before the provider is asked for a new one, so the container
            // holds only one content view at a time.
            container.removeAllViews();
            // Create the view according to whether it is landscape mode or vertical mode
            View contentView = giftView.getView(ScreenUtils.isLandscape(configuration));
            container.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            // Reset window width
            Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // The width is reset to 90% of the width in the new configuration, since the old
                // value was sized for the previous orientation.
                params.width = ScreenUtils.getConfigWidth(getContext(), configuration, 0.9f);
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dlg) {
        AppWallStats.onDismissed();
        // Clears the static handle if it is this dialog, and runs the callback unless
        // dismissCurrent already ran it.
        if (currentDialog == this) {
            currentDialog = null;
        }
        runDismissCallback();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        AppWallStats.onShown();
        // Claims the handle only when nothing holds it, so a dialog shown some other way does not
        // displace the one showGiftView recorded.
        if (currentDialog == null) {
            currentDialog = this;
        }
    }

    public void show() {
        Window win = getWindow();
        if (win != null && fullScreen) {
            // In full screen the window is non-focusable while it is first added and becomes
            // focusable right after, the usual way to add a dialog over a full-screen window
            // without resetting the system-bar state.
            win.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        super.show();
        if (win != null && fullScreen) {
            win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // layoutWindow runs after super.show, so its width replaces the one onConfigurationChange
        // set.
        if (getWindow() != null) {
            layoutWindow(getWindow());
        }
    }
}
