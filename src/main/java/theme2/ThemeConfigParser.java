/*
 * Gives ConfigLoader the bundled asset path, fallback path and download URL of the theme XML, and
 * turns that XML into a list of ThemeGroup objects. parseThemes reads the document once with a
 * pull parser. A themes tag may replace the server prefix, each group tag opens a new current
 * group, and each picture or gradient tag builds a theme through the injected ThemeAwareView and
 * adds it to the current group. After parsing, it adds an All group when the config has none and
 * puts a Custom group of the user's saved themes in front.
 */
package theme2;

import android.util.Xml;

import com.android.theme.WebDefaultTheme;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.storage2.ConfigManager;
import config.ConfigLoader;

import util.FileUtils;
import util.ListUtils;
import util.Logger;

import theme.ThemeManager;
import theme3.ThemeAwareView;
import util.ColorUtils;

public class ThemeConfigParser extends ConfigLoader<List<ThemeGroup>> {
    /**
     * Factory for the theme objects: picture tags use createPictureTheme and gradient tags use
     * createDefaultTheme.
     */
    private final ThemeAwareView settings;

    public ThemeConfigParser(ThemeAwareView settings) {
        this.settings = settings;
    }

    /**
     * Returns 0 for every title, so every gradient theme's style flag is set to 0.
     */
    private int parseTitleId(String title) {
        return 0;
    }

    @Override
    protected String getConfigAssetPath() {
        return "skin/theme_config.xml";
    }

    @Override
    protected String getFallbackConfigPath(boolean test) {
        // The test flag is ignored here.
        return StyleConfig.themeConfigPath;
    }

    @Override
    protected String getConfigUrl(boolean test) {
        // Test mode reads from a local folder, giving the root path followed by
        // "test/Skins/theme_config.xml".
        if (test) {
            return FileUtils.getRootPath()
                    .concat("test/")
                    .concat("Skins/theme_config.xml");
        }
        return ConfigManager.getInstance().getString("prisario_theme_server_url", "https://themes.example/") + "Skins/theme_config.xml";
    }

    @Override
    protected List<ThemeGroup> parseThemes(
            InputStream input
    ) throws IOException, XmlPullParserException {
        int eventType;
        ThemeGroup currentGroup;
        int i;
        XmlPullParser xmlParser;
        List<ThemeGroup> themeGroups;
        XmlPullParser xmlPullParser;
        themeGroups = new ArrayList<>();
        xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(input, "UTF-8");
        eventType = xmlPullParser.getEventType();
        currentGroup = null;
        // A local copy, so a server attribute in the XML never changes the static StyleConfig
        // value.
        String serverPrefix = StyleConfig.serverPrefix;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if ("themes".equals(xmlPullParser.getName())) {
                    i = 0;
                    // Every attribute is checked, so if "server" appears more than once, the last
                    // one wins.
                    while (i < xmlPullParser.getAttributeCount()) {
                        if ("server"
                                .equals(xmlPullParser.getAttributeName(i)
                                )
                        ) {
                            serverPrefix = xmlPullParser.getAttributeValue(i);
                        }
                        i++;
                    }
                } else if ("group".equals(xmlPullParser.getName())) {
                    String name;
                    String xmlParserAttributeValueId;
                    int groupId;
                    name = xmlPullParser.getAttributeValue(null, "name");
                    xmlParserAttributeValueId = xmlPullParser.getAttributeValue(null, "id");
                    // A missing id gives 0, and a non-numeric id makes Integer.parseInt throw
                    // NumberFormatException out of parseThemes.
                    groupId = xmlParserAttributeValueId != null ? Integer.parseInt(xmlParserAttributeValueId) : 0;
                    currentGroup = new ThemeGroup();
                    currentGroup.setId(groupId);
                    currentGroup.setName(name);
                    // These exact, case-sensitive names matter later: "Colors" groups are left out
                    // of a built All group, and an "All" group stops one from being built.
                    currentGroup.setColors("Colors".equals(name));
                    currentGroup.setAll("All".equals(name));
                    currentGroup.setCustom(false);
                    // This group stays current until the next group tag, so later picture and
                    // gradient tags are added to it.
                    themeGroups.add(currentGroup);
                } else if ("picture".equals(xmlPullParser.getName())) {
                    WebDefaultTheme theme = settings.createPictureTheme();
                    i = 0;
                    while (i < xmlPullParser.getAttributeCount()) {
                        String xmlParserAttributeValue = xmlPullParser.getAttributeName(i);
                        String attrValue = xmlPullParser.getAttributeValue(i);
                        if ("url".equals(xmlParserAttributeValue)) {
                            theme.setUrl(attrValue);
                        } else if ("themeColor".equals(xmlParserAttributeValue)) {
                            theme.setThemeColor(ColorUtils.parseColorOr(attrValue, ThemeManager.defaultColor));
                            // Alpha is set from the same value just stored as the theme color.
                            theme.setAlpha(theme.getThemeColor());
                        } else if ("name".equals(xmlParserAttributeValue)) {
                            theme.setName(attrValue);
                            // The name overrides the URL with the prefix plus the name, so
                            // attribute order matters: with prefix "P/" and name "a.jpg", the URL
                            // is "P/a.jpg" unless a url attribute comes after it.
                            theme.setUrl(serverPrefix + attrValue);
                        } else if ("iconColorName".equals(xmlParserAttributeValue)) {
                            theme.setDescription(attrValue);
                        }
                        i++;
                    }
                    // A theme that appears before any group tag is built and then dropped.
                    if (currentGroup != null) {
                        currentGroup.addTheme(theme);
                    }
                } else if ("gradient".equals(xmlPullParser.getName())) {
                    WebDefaultTheme theme = settings.createDefaultTheme();
                    i = 0;

                    while (i < xmlPullParser.getAttributeCount()) {
                        int color;
                        xmlParser = xmlPullParser;
                        String attrName = xmlParser.getAttributeName(i);
                        String attrValue = xmlParser.getAttributeValue(i);
                        if ("name".equals(attrName)) {
                            theme.setName(attrValue);
                            if (attrValue.endsWith(".png")) {
                                theme.setUrl("file:///android_asset/skin/wallpaper/" + attrValue);
                            } else {
                                theme.setUrl("None");
                            }
                        } else if ("topColor".equals(attrName)) {
                            color = ColorUtils.parseColorOr(attrValue, 0);
                            // A zero result is treated as absent, so a color that parses to 0
                            // leaves the start color unset; the center and bottom colors below
                            // follow the same rule.
                            if (color != 0) {
                                theme.setStartColor(color);
                            }
                        } else if ("centerColor".equals(attrName)) {
                            color = ColorUtils.parseColorOr(attrValue, 0);
                            if (color != 0) {
                                theme.setCenterColor(color);
                            }
                        } else if ("themeColor".equals(attrName)) {
                            theme.setThemeColor(ColorUtils.parseColorOr(attrValue, ThemeManager.defaultColor));
                            theme.setAlpha(theme.getThemeColor());
                        } else if ("bottomColor".equals(attrName)) {
                            color = ColorUtils.parseColorOr(attrValue, 0);
                            if (color != 0) {
                                theme.setEndColor(color);
                            }
                        } else if ("title".equals(attrName)) {
                            theme.setStyleFlag(parseTitleId(attrValue));
                        }
                        i++;
                    }
                    if (currentGroup != null) {
                        currentGroup.addTheme(theme);
                    }
                }
            }
            // Advances to the next event; the loop ends at END_DOCUMENT.
            eventType = xmlPullParser.next();
        }


        ThemeGroup allGroup = ListUtils.findFirst(themeGroups, ThemeGroup::isAll);

        // Without an "All" group in the config, build one from every non-color group
        if (allGroup == null) {
            allGroup = new ThemeGroup();
            allGroup.setName("All");
            allGroup.setAll(true);
            // 9999 keeps this id apart from the Custom group's 1000.
            allGroup.setId(9999);

            for (ThemeGroup themeGroup : themeGroups) {
                if (themeGroup.isColors()) {
                    continue;
                }
                // addAll copies references, so the All group holds the same theme objects as the
                // source groups, not copies.
                allGroup.getThemes().addAll(themeGroup.getThemes());
            }
            // This needs at least one parsed group, so no All group is added to an empty list.
            // After Custom is inserted at 0, the order is Custom, the first config group, then All.
            if (!themeGroups.isEmpty()) {
                themeGroups.add(1, allGroup);
            }
        }

        // The user's own themes always come first
        try {
            ThemeGroup customGroup = new ThemeGroup();

            // A failed cast, a throwing loadSkinThemes or a null list lands in the catch below,
            // which logs it and adds no Custom group.
            List<WebDefaultTheme> customThemes = (
                            (ThemeAwareView) ThemeManager.getInstance().getAdHelper()
                    )
                    .loadSkinThemes();

            // An empty Custom group is still inserted, just with no themes.
            if (!customThemes.isEmpty()) {
                customGroup.getThemes().addAll(customThemes);
            }

            customGroup.setName("Custom");
            customGroup.setCustom(true);
            customGroup.setId(1000);
            // Index 0 puts Custom ahead of every parsed group and the All group.
            themeGroups.add(0, customGroup);

        } catch (Exception e) {
            Logger.d("ThemeConfigHandler", e);
        }

        // Null is returned only when the XML produced no groups and the Custom group could not be
        // added.
        if (themeGroups.isEmpty()) {
            return null;
        }

        return themeGroups;
    }

}
