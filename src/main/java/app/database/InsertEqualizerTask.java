/*
 * Copies five-band presets from equalizer_ten into equalizer in one statement. Rows with id 23 or
 * lower are skipped, and so is any name already present in equalizer, so repeated runs add no
 * duplicate names.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

import app.database4.DBOperation;

public class InsertEqualizerTask implements DBOperation<Void> {

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public Void execute(SQLiteDatabase database) {
        database.execSQL("insert into equalizer (name, b1, b2, b3, b4, b5, sort) " +
                "select name, b1, b2, b3, b4, b5, sort from equalizer_ten" +
                " where _id > 23 and name not in (select name from equalizer)");
        return null;
    }
}
