/*
 * Recomputes the show column of mediatbl from per-folder totals, working on the database the
 * caller passes in. The first pass sums show over type 1 rows with show at most 1, grouped by
 * folder, and keeps the folders whose sum is 0; the two updates after it rewrite show values based
 * on that set.
 */
package app.database4;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaSet;

import java.util.ArrayList;
import java.util.List;

import app.util.CursorUtils;

public class FolderVisibilityUpdater {

    public static void refreshFolderVisibility(SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            ContentValues values = new ContentValues();
            values.put("show", 4);
            cursor = database.query("mediatbl", new String[]{"folder_path", "sum(show)"}, "type = 1 and show <= ? ", new String[]{String.valueOf(1)}, "folder_path", null, null);
            List<MediaSet> folderSets = new ArrayList<>();
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    MediaSet set = new MediaSet();
                    set.setPath(cursor.getString(0));
                    // Example: folder A with shows 0,0 sums to 0 and keeps them; folder B with 0,1
                    // sums to 1, so its 0 row ends up at 4.
                    set.setAllShown(cursor.getInt(1) == 0);
                    if (set.isAllShown()) {
                        folderSets.add(set);
                    }
                }
            }
            // Mark every shown row, then restore the rows of the collected folders.
            database.update("mediatbl", values, "show = ? ", new String[]{String.valueOf(0)});
            values.clear();
            values.put("show", 0);
            for (int i = 0; i < folderSets.size(); i++) {
                // This restore filters only on folder and the value 4, so rows of any type in a
                // collected folder return to 0.
                database.update("mediatbl", values, "folder_path = ? and show = ? ", new String[]{folderSets.get(i).getPath(), String.valueOf(4)});
            }
        } catch (Exception e) {
            // Failures are only printed, and no transaction is opened here, so an update that
            // already ran is not undone.
            e.printStackTrace();
        } finally {
            CursorUtils.closeCursor(cursor);
        }
    }
}
