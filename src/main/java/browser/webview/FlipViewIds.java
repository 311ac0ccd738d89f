/*
 * Holds view ids under the names the browser code reads them by; every field equals the R id of
 * the same name, except VIDEO_LAYOUT.
 */
package browser.webview;

import com.prisario.browser.R;

/** id resources the browser code reads through this holder. */
public final class FlipViewIds {
    public static final int OVERLAY_ICON = R.id.OVERLAY_ICON;
    public static final int OVERLAY_TEXT = R.id.OVERLAY_TEXT;
    /**
     * This field points at full_layout, so a search for VIDEO_LAYOUT among the layouts finds
     * nothing.
     */
    public static final int VIDEO_LAYOUT = R.id.full_layout;
    public static final int action = R.id.action;
    public static final int fileName = R.id.fileName;
    public static final int fileSize = R.id.fileSize;
    public static final int nextButton = R.id.nextButton;
    public static final int previousButton = R.id.previousButton;
    public static final int progress = R.id.progress;
    public static final int status = R.id.status;
    public static final int title = R.id.title;
}
