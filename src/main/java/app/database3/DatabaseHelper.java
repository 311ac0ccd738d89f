package app.database3;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * A duplicate column error is swallowed so an upgrade step whose column already exists does not abort the
     * remaining steps; so is a missing column, which a data step on an older layout may name.
     */
    public void executeSql(SQLiteDatabase database, String sql) {
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            String message = e.getMessage();
            if (message == null || !message.contains("duplicate column name") && !message.contains("no such column")) {
                throw e;
            }
        }
    }

}
