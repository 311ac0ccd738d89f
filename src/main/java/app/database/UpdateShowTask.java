/*
 * Sets show to 1 or 0 on the mediatbl rows of one folder, touching only rows whose show value is 1
 * or less.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

import app.database4.DBOperation;

public class UpdateShowTask implements DBOperation<Boolean> {

    private boolean visible;
    private String folderPath;

    public UpdateShowTask(boolean visible, String folderPath) {
        this.visible = visible;
        this.folderPath = folderPath;
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public Boolean execute(SQLiteDatabase database) {
        // Rows whose show is above 1 keep their value; folder and both numbers are passed as bound
        // arguments.
        database.execSQL("UPDATE mediatbl SET show = ? WHERE folder_path = ? and show <= ?",
                new String[]{String.valueOf(visible ? 1 : 0), folderPath, String.valueOf(1)});
        return true;
    }

}
