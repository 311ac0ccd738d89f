/*
 * Wraps a Context so that database names resolve inside folderPath instead of the app's default
 * database directory. Code that opens databases through a Context, such as SQLiteOpenHelper, then
 * places its files in the chosen folder.
 */
package database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import util.FileUtils;

public class DatabasePathContext extends ContextWrapper {
    private String folderPath;

    public DatabasePathContext(Context base, String folderPath) {
        super(base);
        this.folderPath = folderPath;
    }

    @Override
    public File getDatabasePath(String name) {
        File file = new File(folderPath, name);
        FileUtils.createFile(file.getAbsolutePath(), false);
        return file;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory) {
        // The mode, factory and error handler are ignored, and the file from getDatabasePath is
        // opened with a null cursor factory.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }
}
