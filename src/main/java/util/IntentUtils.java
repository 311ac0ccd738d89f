package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts other apps' screens; a missing handler is swallowed.
 */
public class IntentUtils {

    public static boolean startActivity(Context context, Intent intent) {
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    /**
     * Views url (a web page or any other uri) in the app the user picks.
     */
    public static boolean open(Context context, String url) {
        return url != null && startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean openWith(Context context, String path) {
        return open(context, path);
    }

    /**
     * Shares text through the system chooser.
     */
    public static boolean shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return startActivity(context, Intent.createChooser(intent, null));
    }

    public static boolean sendText(Context context, String text) {
        return shareText(context, text);
    }
}
