/*
 * Static helpers for the media screens: two string checks, three confirmation dialogs that run a
 * HiddenMediaManager operation when OK is pressed, and launchers for the bookmark and video rename
 * dialogs. Each confirmation gets a themed builder from DialogFactory, fills title, message and
 * button texts from StringRes, and shows it through the dialog3 helper. The item-level dialogs
 * wrap their single item with MediaListUtils.singletonList.
 */
package mediadialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.prisario.base.activity.BActivity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.VideoBookmark;
import com.prisario.music.activity.base.BaseActivity;

import app.dialog2.RenameDialog;
import app.dialog2.RenameDialogFragment;
import app.hidemedia.HiddenMediaManager;
import app.music.util.DialogFactory;
import app.playback.MediaListUtils;
import app.resources.StringRes;

import java.util.List;
import java.util.regex.Pattern;

public class DialogHelper {

    /**
     * Removes every whitespace run anywhere in the string, not just at the ends; e.g. ' a b'
     * becomes 'ab', and null gives an empty string.
     */
    public static String stripWhitespace(String value) {
        if (value == null) {
            return "";
        }
        return value.replaceAll("\\s+", "");
    }

    public static boolean isHttpUrl(String value) {
        if (value == null) {
            return false;
        }
        return Pattern.matches(" *(http|https|ftp|file)://.+", value);
    }

    public static void onDialogShownNoop(BActivity activity) {
    }

    public static void confirmDeleteList(Activity activity, List<MediaItem> mediaItems) {
        app.dialog3.DialogHelper.DialogBuilder builder = DialogFactory.buildThemedDialog(activity);
        builder.title = activity.getString(StringRes.removeListTitle);
        builder.message = activity.getString(StringRes.removeListMessage);
        builder.positiveText = activity.getString(StringRes.ok);
        builder.negativeText = activity.getString(StringRes.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The list is passed as it is, with the fixed arguments 1, false and true; the
                // dialog closes after the call returns.
                HiddenMediaManager.removeItems(activity, mediaItems, 1, false, true);
                dialogInterface.dismiss();
            }
        };
        app.dialog3.DialogHelper.show(activity, builder);
    }

    public static void onRenameNoop(BActivity activity) {
    }

    /**
     * Wraps the single item in a one-element list so it goes through the same unhideItems path as
     * bulk hides.
     */
    public static void confirmDeleteItem(Activity activity, MediaItem mediaItem, int mediaType) {
        app.dialog3.DialogHelper.DialogBuilder builder = DialogFactory.buildThemedDialog(activity);
        builder.title = activity.getString(StringRes.hideItemTitle);
        builder.message = activity.getString(StringRes.hideItemMessage);
        builder.positiveText = activity.getString(StringRes.ok);
        builder.negativeText = activity.getString(StringRes.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // mediaType is handed to unhideItems unchanged.
                HiddenMediaManager.unhideItems(activity, MediaListUtils.singletonList(mediaItem), mediaType);
                dialogInterface.dismiss();
            }
        };
        app.dialog3.DialogHelper.show(activity, builder);
    }

    /**
     * restoreMode 0 selects the plain restore texts; any other value selects the alternate texts,
     * and both values are passed through to hideItems unchanged.
     */
    public static void confirmDeleteWithMode(Activity activity, MediaItem mediaItem, int restoreMode, boolean keepLocalCopy) {
        app.dialog3.DialogHelper.DialogBuilder builder = DialogFactory.buildThemedDialog(activity);
        if (restoreMode == 0) {
            // The 1 is passed as the format argument for the title, matching the single item.
            builder.title = activity.getString(StringRes.restoreTitle, 1);
            builder.message = activity.getString(StringRes.restoreMessage);
        } else {
            builder.title = activity.getString(StringRes.restoreOtherTitle, 1);
            builder.message = activity.getString(StringRes.restoreOtherMessage);
        }
        builder.positiveText = activity.getString(StringRes.ok);
        builder.negativeText = activity.getString(StringRes.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                HiddenMediaManager.hideItems(activity, MediaListUtils.singletonList(mediaItem), restoreMode, keepLocalCopy);
                dialogInterface.dismiss();
            }
        };
        app.dialog3.DialogHelper.show(activity, builder);
    }

    public static void showRenameBookmarkDialog(BActivity activity, VideoBookmark videoBookmark) {
        // The tag names the fragment in the activity's fragment manager, so it can be looked up
        // later by that string.
        RenameDialogFragment.newInstance(videoBookmark).show(activity.getSupportFragmentManager(), "DialogRenameBookmark");
    }

    public static void showRenameVideoDialog(BaseActivity activity, MediaItem mediaItem) {
        RenameDialog.newInstance(mediaItem).show(activity.getSupportFragmentManager(), "DialogVideoRename");
    }
}
