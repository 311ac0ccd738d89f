/*
 * Redirects SQLite database files to the folder returned by StoragePaths.getHidePrivatePath for
 * this context, so any helper built on this wrapper opens its database there instead of the
 * default databases folder. Both openOrCreateDatabase overloads send their name through
 * getDatabasePath, which also creates missing parent folders.
 */
package app.database3;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import app.gallery.ui.StoragePaths;

import java.io.File;

public class DataDirContext extends ContextWrapper {

    public DataDirContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        File dir = new File(StoragePaths.getHidePrivatePath(this), name);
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
        // This overload passes only the resolved file and the factory, so mode and errorHandler do
        // not reach SQLiteDatabase.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

}
