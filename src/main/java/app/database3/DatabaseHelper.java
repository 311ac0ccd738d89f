package app.database3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Errors are swallowed so an upgrade step whose column already exists does not abort the
     * remaining steps.
     */
    public void executeSql(SQLiteDatabase database, String s) {
        try {
            database.execSQL(s);
        } catch (Exception ignored) {
        }
    }

}
