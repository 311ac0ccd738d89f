/*
 * Turns the fonts section of the shop index into named groups of FontEntity, deriving each font's
 * local zip path and unzip folder from the last segment of its URL. ResourceBean.fromJson calls
 * listFromJson with the font folder under the resource base path.
 */
package com.prisario.photoeditor.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of shop fonts.
 */
public class FontEntityGroup {
    private final String name;
    private final List<FontEntity> fonts = new ArrayList<>();

    public FontEntityGroup(String name) {
        this.name = name;
    }

    /**
     * Reads [{"group_name", "fonts":[{"name","thumb","url"}...]}...]; a downloaded font is saved
     * under dir and unpacked into a folder of the same name without ".zip".
     */
    public static List<FontEntityGroup> listFromJson(org.json.JSONArray array, String dir) {
        List<FontEntityGroup> groups = new ArrayList<>();
        // A null array gives an empty list, and entries that are not objects are skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            org.json.JSONObject json = array.optJSONObject(i);
            if (json == null) continue;
            FontEntityGroup group = new FontEntityGroup(json.optString("group_name"));
            org.json.JSONArray fonts = json.optJSONArray("fonts");
            for (int j = 0; fonts != null && j < fonts.length(); j++) {
                org.json.JSONObject item = fonts.optJSONObject(j);
                if (item == null) continue;
                // The null fallback leaves url, savePath and unzipPath all null when "url" is
                // missing, instead of building paths from an empty name.
                String url = item.optString("url", null);
                String savePath = null;
                String unzipPath = null;
                if (url != null) {
                    String name = url.substring(url.lastIndexOf('/') + 1);
                    // dir is joined without a separator, so it must end with one; ResourceBean
                    // passes a folder ending in File.separator. Example: URL ".../Roboto.zip" with
                    // dir "/base/font/" saves to "/base/font/Roboto.zip" and unpacks to
                    // "/base/font/Roboto", while "Roboto.ttf" would unpack to
                    // "/base/font/Roboto.ttf_dir".
                    savePath = dir + name;
                    unzipPath = dir + (name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name + "_dir");
                }
                group.fonts.add(new FontEntity(item.optString("name"), item.optString("thumb", null), url, savePath, unzipPath));
            }
            groups.add(group);
        }
        return groups;
    }

    public String getName() {
        return name;
    }

    public List<FontEntity> getFonts() {
        return fonts;
    }
}
