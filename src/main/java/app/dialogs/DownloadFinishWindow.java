/*
 * Shows a dark text bar at the bottom of an activity's content view and removes it after
 * SHOW_MILLIS or on a tap. A tap runs the optional ClickCallback first and then removes the bar. A
 * static weak reference tracks the bar that is on screen, so addToWindow can replace an older bar
 * and refresh can drop a bar whose activity is ending. show and showItem only build the bar;
 * addToWindow must be called to display it.
 */
package app.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import download.DownloadItem;

/**
 * A short-lived notice at the bottom of the screen, e.g. "download finished"; tapping it runs the
 * click callback. It removes itself after a few seconds; only one is shown at a time.
 */
public class DownloadFinishWindow {

    public interface ClickCallback {
        void onClick(View view);
    }

    private static final long SHOW_MILLIS = 3000;
    /**
     * The weak reference lets a static field point at the bar without keeping its activity from
     * being garbage-collected.
     */
    private static WeakReference<DownloadFinishWindow> current;

    private final Activity activity;
    private final TextView view;
    private ClickCallback clickCallback;

    private DownloadFinishWindow(Activity activity, String text, boolean night) {
        this.activity = activity;
        view = new TextView(activity);
        view.setText(text);
        // 12dp converted to pixels, used on all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(night ? 0xFF2B2D31 : 0xFF333333);
        view.setTextColor(Color.WHITE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallback != null) {
                    clickCallback.onClick(v);
                }
                remove();
            }
        });
    }

    /**
     * Only constructs the bar; it appears once addToWindow is called, usually after
     * setClickCallback.
     */
    public static DownloadFinishWindow show(Activity activity, String text, boolean night) {
        return new DownloadFinishWindow(activity, text, night);
    }

    /**
     * The bar shows the item's fileName as its text.
     */
    public static DownloadFinishWindow showItem(Activity activity, DownloadItem item, boolean night) {
        return new DownloadFinishWindow(activity, item.fileName, night);
    }

    /** Drops the notice of an activity that is gone. */
    public static void refresh() {
        // Calling this is harmless when no bar is tracked or when the reference has already been
        // cleared.
        DownloadFinishWindow window = current != null ? current.get() : null;
        if (window != null && (window.activity.isFinishing() || window.activity.isDestroyed())) {
            window.remove();
        }
    }

    /**
     * Returns this so the call can be chained between show and addToWindow.
     */
    public DownloadFinishWindow setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
        return this;
    }

    public void addToWindow() {
        // The older bar is removed before the content check, so a failed add still clears it.
        DownloadFinishWindow old = current != null ? current.get() : null;
        if (old != null) {
            old.remove();
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        // With no content view, the method returns without registering the bar and without
        // starting the timer.
        if (content == null) {
            return;
        }
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        current = new WeakReference<>(this);
        // The timer is not cancelled by a tap; if it fires after the bar is gone, remove finds no
        // parent and leaves current alone.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                remove();
            }
        }, SHOW_MILLIS);
    }

    private void remove() {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // current is cleared only when it points at this bar, so an older bar's late timer cannot
        // unregister a newer one.
        if (current != null && current.get() == this) {
            current = null;
        }
    }
}
