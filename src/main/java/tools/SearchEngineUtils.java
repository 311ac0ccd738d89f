package tools;

import android.text.TextUtils;
import android.view.View;

import java.net.URLEncoder;

/** The five quick search engines under the search input, and the scan button rule. */
public class SearchEngineUtils {
    private static final String[] ENGINES = {
            "https://www.google.com/search?q=",
            "https://www.bing.com/search?q=",
            "https://duckduckgo.com/?q=",
            "https://search.yahoo.com/search?p=",
            "https://www.baidu.com/s?wd="
    };

    private static String build(int engine, String query) {
        try {
            return ENGINES[engine] + URLEncoder.encode(query == null ? "" : query.trim(), "UTF-8");
        } catch (Exception e) {
            return ENGINES[engine] + query;
        }
    }

    public static String buildGoogleUrl(String query) { return build(0, query); }

    public static String buildBingUrl(String query) { return build(1, query); }

    public static String buildDuckDuckGoUrl(String query) { return build(2, query); }

    public static String buildYahooUrl(String query) { return build(3, query); }

    public static String buildBaiduUrl(String query) { return build(4, query); }

    /** The scan (QR) button takes the place of the typed text: shown only while the input is empty. */
    public static int getScanButtonVisibility(String text) {
        return TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE;
    }
}
