package style;

import com.android.theme.WebDefaultTheme;

import java.util.List;

/** Helpers for lists of themes shown in a pager. */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    /** A list that holds picture themes keeps decoded pictures in its pages, which are to be released. */
    public static boolean needsRelease(List<WebDefaultTheme> themes) {
        if (themes == null) {
            return false;
        }
        for (WebDefaultTheme theme : themes) {
            if (theme != null && theme.getType() == 2) {
                return true;
            }
        }
        return false;
    }
}
