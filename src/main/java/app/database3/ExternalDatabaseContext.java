/*
 * Keeps SQLite database files in the folder given by FileUtils.getDatabaseDir for this context,
 * creating that folder when it is missing. Every open request, through either openOrCreateDatabase
 * overload, becomes an absolute path from getDatabasePath before reaching SQLite, so a plain name
 * such as "x.db" lands in that folder.
 */
package app.database3;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import util.FileUtils;

import java.io.File;

public class ExternalDatabaseContext extends ContextWrapper {

    public ExternalDatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        File file = new File(FileUtils.getDatabaseDir(this), name);
        if (!file.getParentFile().exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.getParentFile().mkdirs();
        }
        return file;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return super.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), mode, factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

}
