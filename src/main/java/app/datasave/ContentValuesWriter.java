/*
 * Save callback that fills ContentValues from the operation's path and display name in onPrepare,
 * then inserts them through SaveHelper in onComplete only when the save succeeded.
 */
package app.datasave;

import android.content.ContentValues;
import android.content.Context;

import app.file.operation.FileOperation;
import app.filedialog.NamedPathSource;
import app.filedialog.PathSource;
import saving.SaveHelper;

public class ContentValuesWriter implements SaveCallback {
    /**
     * Shared between the two calls, so onPrepare must run first; after a failed save the values
     * are simply replaced on the next onPrepare.
     */
    private ContentValues values;

    @Override
    public void onPrepare(Context context, FileOperation<? extends PathSource> operation) {
        // The cast requires the operation's data to be a NamedPathSource.
        NamedPathSource namedPathSource = (NamedPathSource) operation.getData();
        values = new ContentValues();
        SaveHelper.getInstance().fill(namedPathSource.getPath(), namedPathSource.getDisplayName(), values);
    }

    @Override
    public void onComplete(Context context, FileOperation<? extends PathSource> operation, boolean successfully) {
        if (successfully) {
            NamedPathSource namedPathSource = (NamedPathSource) operation.getData();
            SaveHelper.getInstance().insert(namedPathSource.getDisplayName(), values);
        }

    }
}
