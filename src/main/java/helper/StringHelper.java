package helper;

import android.content.Context;
import android.text.TextUtils;

/**
 * Display names of the shop's groups and types. A name the app has a string resource for (same
 * name, lower case) shows that text; any other shows the name with '_' as spaces.
 */
public class StringHelper {

    public static String getDisplayName(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        int id = context.getResources().getIdentifier(name.toLowerCase(), "string", context.getPackageName());
        return id != 0 ? context.getString(id) : name.replace('_', ' ');
    }

    public static String getTypeName(Context context, String type) {
        return getDisplayName(context, type);
    }

    public static String getDisplayText(Context context, String text) {
        return getDisplayName(context, text);
    }
}
