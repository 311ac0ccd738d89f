package webview;

import com.prisario.browser.R;

/** raw resources the browser code reads through this holder. */
public final class RawScripts {
    public static final int selectedText = R.raw.selected_text;
    public static final int selection = R.raw.selection;
    public static final int zoomToggle = R.raw.zoom_toggle;
}
