/*
 * Points every download row whose path equals oldPath exactly to newPath and leaves the other
 * columns unchanged.
 */
package app.download.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.database4.DBOperation;

public class UpdatePathTask implements DBOperation<Boolean> {

    private String oldPath;
    private String newPath;

    public UpdatePathTask(String oldPath, String newPath) {
        this.newPath = newPath;
        this.oldPath = oldPath;
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public Boolean execute(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("path", newPath);
        // The count of changed rows is not read, so true comes back whether or not any row
        // matched.
        database.updateWithOnConflict("download", values, "path = ?", new String[]{oldPath}, SQLiteDatabase.CONFLICT_FAIL);
        return true;
    }
}
