/*
 * Shows an AlertDialog with one checkbox per DownloadFile, named by file name or, when that is
 * null, by URL. The checked array is shared between the checkbox callback and the OK handler:
 * checking a box updates it, and OK starts one download for each checked entry, in list order.
 * Cancel starts nothing, but the checks stay in the array and show up again on the next show().
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.android.webviewlib.entity.DownloadFile;
import com.prisario.browser.R;

import java.util.List;

import app.download2.DownloadManager;

/**
 * Lists the media files found in the current page; the checked ones are downloaded.
 */
public class DownloadSelectDialog {

    private final Activity activity;
    private final List<DownloadFile> files;
    private final boolean[] checked;

    public DownloadSelectDialog(Activity activity, List<DownloadFile> files) {
        this.activity = activity;
        this.files = files;
        // Starts all false, so nothing is preselected the first time.
        this.checked = new boolean[files.size()];
    }

    /** The list dialog lays itself out again on rotation; nothing of its own to resize. */
    public void onConfigurationChanged(android.content.res.Configuration configuration) {
    }

    public void show() {
        String[] names = new String[files.size()];
        for (int i = 0; i < names.length; i++) {
            DownloadFile file = files.get(i);
            names[i] = file.getFileName() != null ? file.getFileName() : file.getUrl();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.download)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which is the row index, matching both the names array and the files
                        // list.
                        checked[which] = isChecked;
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                DownloadFile file = files.get(i);
                                // The file name is passed as-is and may be null even when the list
                                // row showed the URL.
                                DownloadManager.getInstance().startDownload(file.getUrl(), file.getFileName(), file.getMediaType());
                            }
                        }
                    }
                })
                .show();
    }
}
