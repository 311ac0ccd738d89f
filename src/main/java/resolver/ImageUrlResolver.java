package resolver;

import android.net.Uri;

import com.prisario.appwall.GiftEntity;

import java.io.File;

/**
 * Turns a stored media path into an address an image loader can open: addresses with a scheme
 * stay as they are, plain file paths become file:// URIs.
 */
public class ImageUrlResolver {

    /**
     * The given text, or the string resource when the text is empty.
     */
    public static CharSequence resolve(android.content.Context context, String text, int defaultResId) {
        if (text == null || text.isEmpty()) {
            return context.getString(defaultResId);
        }
        return text;
    }

    /** The given text, or an empty text when there is none. */
    public static CharSequence resolve(android.content.Context context, String text) {
        return text == null ? "" : text;
    }

    public static String resolve(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        if (Uri.parse(path).getScheme() != null) {
            return path;
        }
        return Uri.fromFile(new File(path)).toString();
    }

    /** A gift wears a badge until it has been opened once. */
    public static boolean shouldShowBadge(GiftEntity gift) {
        return gift.getOpenCount() == 0;
    }

    /** {hot, new}: an unopened gift among the first three of the wall is hot, a later one new. */
    public static boolean[] getBadgeStates(GiftEntity gift) {
        boolean badge = shouldShowBadge(gift);
        return new boolean[]{badge && gift.getIndex() <= 2, badge && gift.getIndex() > 2};
    }
}
