/*
 * Persists DownloadItem objects in one SQLite table keyed by tag, as a lazily created singleton
 * over the application context. Writes go through toValues and reads through fromCursor, which map
 * the same sixteen columns; speed, exception and request are transient and not stored, and extra
 * travels as a Java-serialized blob. The data methods turn failures into false, null or the rows
 * read so far instead of throwing, though replaceAll and deleteAll call getWritableDatabase before
 * their try.
 */
package download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import util.AppContext;

/**
 * The table of download tasks ("download" in download.db), one row per tag.
 */
public class DownloadDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "download";
    /**
     * Volatile for the double-checked creation in getInstance.
     */
    private static volatile DownloadDatabase instance;

    private DownloadDatabase(Context context) {
        // Schema version 1: onCreate builds the table on first open, and SQLiteOpenHelper calls
        // onUpgrade only when this number is raised.
        super(context, "download.db", null, 1);
    }

    public static DownloadDatabase getInstance() {
        if (instance == null) {
            synchronized (DownloadDatabase.class) {
                if (instance == null) {
                    instance = new DownloadDatabase(AppContext.getInstance().getApplication());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tag is the primary key, so a second row with the same tag replaces the first in replace
        // and replaceAll; fraction is stored as REAL and the extra object as a BLOB.
        db.execSQL("CREATE TABLE " + TABLE + " (tag TEXT PRIMARY KEY, url TEXT, folder TEXT, filePath TEXT, "
                + "fileName TEXT, title TEXT, type TEXT, fraction REAL, totalSize INTEGER, currentSize INTEGER, "
                + "status INTEGER, priority INTEGER, date INTEGER, lastModified INTEGER, fileType INTEGER, extra BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<DownloadItem> query(String[] columns, String selection, String[] selectionArgs, String groupBy,
                                    String having, String orderBy, String limit) {
        List<DownloadItem> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A null columns array selects every column, which fromCursor needs; with a narrower
            // projection getColumnIndexOrThrow throws and the catch keeps only the rows read
            // before it.
            cursor = getReadableDatabase().query(TABLE, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            // an unreadable table gives the rows read so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public DownloadItem get(String tag) {
        // tag is the primary key, so the list holds at most one row; null when none matches or the
        // read fails.
        List<DownloadItem> list = query(null, "tag=?", new String[]{tag}, null, null, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean replace(DownloadItem item) {
        try {
            // SQLiteDatabase.replace is INSERT OR REPLACE keyed on tag and returns -1 on failure,
            // so saving the same item twice leaves one updated row.
            return getWritableDatabase().replace(TABLE, null, toValues(item)) != -1;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean replaceAll(List<DownloadItem> items) {
        SQLiteDatabase db = getWritableDatabase();
        // An exception thrown in the loop skips setTransactionSuccessful, so endTransaction rolls
        // back the rows replaced so far and the method returns false; an empty list commits
        // nothing and returns true.
        db.beginTransaction();
        try {
            for (DownloadItem item : items) {
                db.replace(TABLE, null, toValues(item));
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public boolean update(DownloadItem item, String whereClause, String[] whereArgs) {
        try {
            // True only when at least one row matched the where clause; every column is rewritten
            // from the item, not just the changed ones.
            return getWritableDatabase().update(TABLE, toValues(item), whereClause, whereArgs) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean delete(DownloadItem item) {
        try {
            // Only the tag identifies the row; the item's other fields play no part.
            return getWritableDatabase().delete(TABLE, "tag=?", new String[]{item.tag}) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean deleteAll(List<DownloadItem> items) {
        SQLiteDatabase db = getWritableDatabase();
        // Same transaction pattern as replaceAll: an exception from the loop rolls back the
        // deletes already made.
        db.beginTransaction();
        try {
            for (DownloadItem item : items) {
                db.delete(TABLE, "tag=?", new String[]{item.tag});
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Fields go in as held, nulls included; the transient speed, exception and request have no
     * column and are never written.
     */
    private static ContentValues toValues(DownloadItem item) {
        ContentValues values = new ContentValues();
        values.put("tag", item.tag);
        values.put("url", item.url);
        values.put("folder", item.folder);
        values.put("filePath", item.filePath);
        values.put("fileName", item.fileName);
        values.put("title", item.title);
        values.put("type", item.type);
        values.put("fraction", item.fraction);
        values.put("totalSize", item.totalSize);
        values.put("currentSize", item.currentSize);
        values.put("status", item.status);
        values.put("priority", item.priority);
        values.put("date", item.date);
        values.put("lastModified", item.lastModified);
        values.put("fileType", item.fileType);
        values.put("extra", toBytes(item.extra));
        return values;
    }

    private static DownloadItem fromCursor(Cursor c) {
        DownloadItem item = new DownloadItem();
        item.tag = c.getString(c.getColumnIndexOrThrow("tag"));
        item.url = c.getString(c.getColumnIndexOrThrow("url"));
        item.folder = c.getString(c.getColumnIndexOrThrow("folder"));
        item.filePath = c.getString(c.getColumnIndexOrThrow("filePath"));
        item.fileName = c.getString(c.getColumnIndexOrThrow("fileName"));
        item.title = c.getString(c.getColumnIndexOrThrow("title"));
        item.type = c.getString(c.getColumnIndexOrThrow("type"));
        item.fraction = c.getFloat(c.getColumnIndexOrThrow("fraction"));
        item.totalSize = c.getLong(c.getColumnIndexOrThrow("totalSize"));
        item.currentSize = c.getLong(c.getColumnIndexOrThrow("currentSize"));
        item.status = c.getInt(c.getColumnIndexOrThrow("status"));
        item.priority = c.getInt(c.getColumnIndexOrThrow("priority"));
        item.date = c.getLong(c.getColumnIndexOrThrow("date"));
        item.lastModified = c.getLong(c.getColumnIndexOrThrow("lastModified"));
        item.fileType = c.getInt(c.getColumnIndexOrThrow("fileType"));
        // Columns are looked up by name, so the column order of the table does not matter to this
        // mapping.
        item.extra = fromBytes(c.getBlob(c.getColumnIndexOrThrow("extra")));
        return item;
    }

    private static byte[] toBytes(Serializable value) {
        if (value == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Java serialization of the whole object graph of extra; anything non-serializable
            // inside it makes this return null, and the column is stored as NULL.
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    private static Serializable fromBytes(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            // Reads back what toBytes wrote; a corrupt stream, a class that can no longer be
            // loaded or a failed cast leaves extra null instead of failing the row.
            return (Serializable) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
