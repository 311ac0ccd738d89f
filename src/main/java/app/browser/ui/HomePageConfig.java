/*
 * Supplies the home page shortcuts: a static map from site URL to a bundled asset icon, plus a
 * list parsed lazily from the home/home_page_config.xml asset. The singleton parses the asset
 * once, on the first getItems or ensureLoaded call. Each group tag becomes a title-only
 * HomePageItem and each item tag a full one, kept in document order. Parsing also writes each
 * item's URL and asset path into iconByUrl, so the map holds the built-in entries plus every
 * configured item.
 */
package app.browser.ui;

import android.content.Context;
import android.util.Xml;

import com.prisario.browser.R;
import com.prisario.browser.entity.HomePageItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import util.AppContext;

public class HomePageConfig {
    /**
     * Shared and mutable; parseConfig adds to it, and an item whose URL equals a built-in key
     * replaces that icon.
     */
    public static final Map<String, String> iconByUrl = new HashMap<>();

    static {
        // Keys mix bare hosts and full URLs, so a lookup only hits with the exact string form that
        // was stored.
        iconByUrl.put("www.google.com", "file:///android_asset/home/google.webp");
        iconByUrl.put("https://www.google.com/gmail", "file:///android_asset/home/gmail.webp");
        iconByUrl.put("www.facebook.com", "file:///android_asset/home/facebook.webp");
        iconByUrl.put("www.instagram.com", "file:///android_asset/home/instagram.webp");
        iconByUrl.put("www.amazon.com", "file:///android_asset/home/amazon.webp");
        iconByUrl.put("twitter.com", "file:///android_asset/home/twitter.webp");
        iconByUrl.put("x.com", "file:///android_asset/home/x.webp");
        iconByUrl.put("www.youtube.com", "file:///android_asset/home/youtube.webp");
        iconByUrl.put("www.yahoo.com", "file:///android_asset/home/yahoo.webp");
        iconByUrl.put("edition.cnn.com", "file:///android_asset/home/cnn.webp");
        iconByUrl.put("www.bbc.com", "file:///android_asset/home/bbc.webp");
        iconByUrl.put("www.foxnews.com", "file:///android_asset/home/foxnews.webp");
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile HomePageConfig instance;
    private List<HomePageItem> items;
    /**
     * Set before parsing starts, so only one parse is attempted even if it throws.
     */
    private boolean loaded;

    /**
     * Maps a group name to its localized title by exact, case-sensitive match; any other name,
     * including null, gets the shopping title.
     */
    public static String getCategoryTitle(String group) {
        Context context = AppContext.getInstance().getContext();
        if ("Social".equals(group)) return context.getString(R.string.category_social);
        if ("Video".equals(group)) return context.getString(R.string.category_video);
        if ("Music".equals(group)) return context.getString(R.string.category_music);
        if ("News".equals(group)) return context.getString(R.string.category_news);
        if ("Sports".equals(group)) return context.getString(R.string.category_sports);
        if ("Travel".equals(group)) return context.getString(R.string.category_travel);
        return context.getString(R.string.category_shopping);
    }

    public static HomePageConfig getInstance() {
        if (instance == null) {
            synchronized (HomePageConfig.class) {
                if (instance == null) {
                    instance = new HomePageConfig();
                }
            }
        }
        return instance;
    }

    private HomePageConfig() { }

    /**
     * Reacts only to START_TAG events, so nesting is not tracked: in the flat result a group
     * header is followed by the items that come after it in the file.
     */
    private List<HomePageItem> parseConfig(InputStream inputStream) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        int eventType = parser.getEventType();

        List<HomePageItem> result = new ArrayList<>();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("group".equals(parser.getName())) {
                        HomePageItem group = new HomePageItem();
                        // The name attribute becomes the title; url and assertUrl stay unset on
                        // group entries.
                        group.setTitle(parser.getAttributeValue(null, "name"));
                        result.add(group);
                    } else if ("item".equals(parser.getName())) {
                        HomePageItem homePageItem = new HomePageItem();
                        // Unknown attributes are ignored, and a missing attribute leaves its field
                        // unset.
                        int count = parser.getAttributeCount();
                        for (int i = 0; i < count; ++i) {
                            String name = parser.getAttributeName(i);
                            String value = parser.getAttributeValue(i);

                            if ("title".equals(name)) {
                                homePageItem.setTitle(value);
                            } else if ("url".equals(name)) {
                                homePageItem.setUrl(value);
                            } else if ("assertUrl".equals(name)) {
                                homePageItem.setAssertUrl(value);
                            }
                        }
                        // Runs for every item tag, so a later item with the same url overwrites an
                        // earlier mapping.
                        HomePageConfig.iconByUrl.put(homePageItem.getUrl(), homePageItem.getAssertUrl());
                        result.add(homePageItem);
                    }
                    break;
            }
            eventType = parser.next();
        }

        return result;
    }

    public List<HomePageItem> getItems() {
        ensureLoaded();
        return items;
    }

    public void ensureLoaded() {
        if (!loaded) {
            loaded = true;
            // A failure to open or parse the asset surfaces as a RuntimeException from getItems or
            // ensureLoaded; because loaded is already true, later calls return the items field
            // without parsing again.
            try (InputStream inputStream = AppContext.getInstance().getContext().getAssets().open("home/home_page_config.xml")) {
                // The asset stream is closed once parsing ends.
                this.items = parseConfig(inputStream);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
