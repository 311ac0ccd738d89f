package app.fileutils;

import android.text.TextUtils;
import android.util.Patterns;

import java.net.URLEncoder;
import java.util.Locale;

import app.config.AppConfig;
import app.storage2.ConfigManager;

/**
 * Turns what the user typed into the address to load: a URL as it is (http:// added when no
 * scheme is given), anything else into a search with the chosen search engine.
 */
public class UrlNormalizer {

    /** Search URLs by engine index, in the order of the settings screen. */
    private static final String[] SEARCH_URLS = {
            "https://www.google.com/search?q=",
            "https://www.so.com/s?q=",
            "https://www.bing.com/search?q=",
            "https://duckduckgo.com/?q=",
            "https://www.google.com/search?q=",
            "https://www.sogou.com/web?query=",
            "https://www.startpage.com/do/search?query=",
            "https://search.yahoo.com/search?p=",
            "https://www.baidu.com/s?wd="
    };

    private static final String[] SCHEMES = {"http://", "https://", "file://", "about:", "javascript:", "content://", "data:"};

    public static String normalize(String text) {
        return normalize(text, true);
    }

    /** With search false, a keyword is treated as a host name instead of a search. */
    public static String normalize(String text, boolean search) {
        if (text == null) {
            return "";
        }
        String input = text.trim();
        String lower = input.toLowerCase(Locale.ROOT);
        for (String scheme : SCHEMES) {
            if (lower.startsWith(scheme)) {
                return input;
            }
        }
        if (!search || !isKeyword(input)) {
            return "http://" + input;
        }
        int engine = ConfigManager.getInstance().getInt("prisario_search_engine",
                AppConfig.getInstance().getConfig().defaultSearchEngine);
        String prefix = SEARCH_URLS[Math.abs(engine) % SEARCH_URLS.length];
        try {
            return prefix + URLEncoder.encode(input, "UTF-8");
        } catch (Exception e) {
            return prefix + input;
        }
    }

    /** True when the text is not an address: empty, contains spaces, or is no web address. */
    public static boolean isKeyword(String text) {
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        String input = text.trim();
        if (input.contains(" ")) {
            return true;
        }
        return !Patterns.WEB_URL.matcher(input).matches();
    }
}
