package browser.webview;

import com.prisario.browser.R;

/** raw resources the browser code reads through this holder. */
public final class UrlKeys {
    public static final int downloadScript = R.raw.download_script;
    public static final int linkScriptTemplate = R.raw.link_script_template;
}
