/*
 * Places SQLite database files under StoragePaths.getHideDirPath(), which, unlike the other
 * wrappers, takes no context; GalleryDbHelper wraps HideDbHelper in it to read the older database.
 * getDatabasePath builds the file and creates missing parent folders, and both
 * openOrCreateDatabase overloads resolve their name through it first.
 */
package app.database3;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import app.gallery.ui.StoragePaths;

import java.io.File;

public class DefaultDatabaseContext extends ContextWrapper {

    public DefaultDatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        File dir = new File(StoragePaths.getHideDirPath(), name);
        if (!dir.getParentFile().exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.getParentFile().mkdirs();
        }
        return dir;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return super.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), mode, factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // Mode and errorHandler are not forwarded; only the resolved file and factory are.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

}
