/*
 * Holds the layout ids of a brightness overlay, two download dialogs, the normal and expanded
 * download notifications and a quick-flip view, each equal to the R layout of the matching name.
 */
package browser.webview;

import com.prisario.browser.R;

/** layout resources the browser code reads through this holder. */
public final class FlipLayoutIds {
    public static final int BRIGHTNESS_OVERLAY = R.layout.brightness_overlay;
    public static final int dialogDownload = R.layout.dialog_download;
    public static final int dialogTaskExists = R.layout.dialog_task_exists;
    public static final int notificationDownload = R.layout.notification_download;
    public static final int notificationDownloadExpanded = R.layout.notification_download_expanded;
    public static final int quickFlip = R.layout.quick_flip;
}
