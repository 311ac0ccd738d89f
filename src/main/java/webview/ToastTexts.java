package webview;

import com.prisario.browser.R;

/** string resources the browser code reads through this holder. */
public final class ToastTexts {
    public static final int pageZoomDisabled = R.string.pageZoomDisabled;
    public static final int zoomDisabled = R.string.zoomDisabled;
}
