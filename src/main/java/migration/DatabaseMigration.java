package migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Brings a version 1 media database to the layout the version 2 step of the helper expects: the
 * tables of version 1 are kept as they are and the ones it lacked are created.
 */
public class DatabaseMigration {

    public void migrate(Context context, SQLiteOpenHelper helper, SQLiteDatabase db) {
        db.execSQL("create table if not exists watchtb (_id integer primary key autoincrement ,url text unique not null,name text not null ,watch_date long default 0 )");
    }
}
