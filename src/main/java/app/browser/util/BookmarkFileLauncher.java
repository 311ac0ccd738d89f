/*
 * Lets the user pick where to back up bookmarks or which bookmark file to import, through the
 * system document picker, and hands the chosen URI to the rest of the app on the default EventBus.
 * createDocument and openDocument start the picker with a request code chosen by the caller. The
 * activity's onActivityResult must then pass its arguments to onBackupBookmarkResult or
 * onImportBookmarkResult. These act only on codes 710 and 720, so the picker has to be launched
 * with those codes for its result to go anywhere.
 */
package app.browser.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import org.greenrobot.eventbus.EventBus;
import util.Logger;
import app.data2.PageLoadEvent;
import app.data2.PageUpdateEvent;

public class BookmarkFileLauncher {

    /**
     * Acts only on request code 710 with RESULT_OK, and posts the URI as a PageLoadEvent for
     * whichever subscriber handles it. A cancelled picker, a null intent or a null data URI ends
     * here silently.
     */
    public static void onBackupBookmarkResult(Activity activity,
                                              int requestCode, int resultCode, Intent intent) {
        if (requestCode == 710 && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    Logger.info("JaneDoeLog", "备份书签 = " + uri);
                    EventBus.getDefault().post(new PageLoadEvent(uri));
                }
            }
        }
    }

    /**
     * Import counterpart of the backup handler: acts only on code 720 with RESULT_OK and posts a
     * PageUpdateEvent; any other case is ignored.
     */
    public static void onImportBookmarkResult(Activity activity,
                                              int requestCode, int resultCode, Intent intent) {
        if (requestCode == 720 && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    Logger.info("JaneDoeLog", "导入书签 = " + uri);
                    EventBus.getDefault().post(new PageUpdateEvent(uri));
                }
            }
        }
    }

    public static void createDocument(Activity activity, String fileName, String mimeType, int requestCode) {
        Intent fileIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        fileIntent.setType(mimeType);
        // CATEGORY_OPENABLE limits the picker to targets that can be opened as streams, and
        // EXTRA_TITLE is only the suggested file name, which the user may edit.
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileIntent.putExtra(Intent.EXTRA_TITLE, fileName);
        activity.startActivityForResult(fileIntent, requestCode);
    }

    public static void openDocument(Activity activity, String mimeType, int requestCode) {
        Intent fileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        fileIntent.setType(mimeType);

        // EXTRA_INITIAL_URI is only read from API 26, so older devices open the picker at its
        // default location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Optionally, specify a URI for the directory that should be opened in
            // the system file picker when it loads.
            Uri uriToLoad = Uri.parse("content://com.android.externalstorage.documents/document/primary:Download");
            fileIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uriToLoad);
        }
        activity.startActivityForResult(fileIntent, requestCode);
    }
}
