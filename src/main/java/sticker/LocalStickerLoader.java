/*
 * Keeps recent sticker paths as one newline-joined string in a private preferences file; addRecent
 * reads the list through getRecent, puts the path at the front and writes the whole list back.
 */
package sticker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.AppContext;

/**
 * Stickers used recently (most recent first, at most 30), kept in the editor's preferences.
 */
public class LocalStickerLoader {
    private static final int MAX_RECENT = 30;
    private static final String KEY = "recent_stickers";

    private static SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences("photo_editor", Context.MODE_PRIVATE);
    }

    public static List<String> getRecent() {
        String value = prefs().getString(KEY, "");
        List<String> list = new ArrayList<>();
        // An empty stored string means no entries, because splitting "" would give one empty path.
        if (!value.isEmpty()) {
            list.addAll(Arrays.asList(value.split("\n")));
        }
        return list;
    }

    public static void addRecent(String path) {
        List<String> list = getRecent();
        // A path already listed is removed first, so adding "a" to [b, a] gives [a, b] with no
        // duplicate; the loop below then drops the oldest past 30.
        list.remove(path);
        list.add(0, path);
        while (list.size() > MAX_RECENT) {
            list.remove(list.size() - 1);
        }
        prefs().edit().putString(KEY, String.join("\n", list)).apply();
    }
}
