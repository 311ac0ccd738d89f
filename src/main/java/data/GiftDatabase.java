/*
 * Stores the app wall's gift entries in a SQLite table, with one set of rows per config version.
 * The single shared instance creates its open helper lazily, on the first call that brings a
 * non-null context, and keeps it afterwards. Every read and write goes through open, which returns
 * null before then, so those calls quietly do nothing. replaceGifts swaps a version's rows in one
 * transaction, queryGifts and queryAll read rows ordered by idx, and update rewrites every row
 * that shares a package name.
 */
package data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import install.InstallChecker;
import security.GiftTable;
import util.AppContext;

/**
 * The gift list of each config version, kept in a small SQLite table.
 */
public class GiftDatabase {
    private static final GiftDatabase INSTANCE = new GiftDatabase();
    private SQLiteOpenHelper helper;

    public static GiftDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that two threads cannot both create a helper. Once a helper exists, the
     * context argument is ignored and may even be null.
     */
    private synchronized SQLiteDatabase open(Context context) {
        if (helper == null) {
            if (context == null) {
                return null;
            }
            // onCreate captures the table and runs only once, when the database file is first
            // created.
            final GiftTable table = new GiftTable();
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "appwall_gift.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL(table.getCreateSql());
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public List<GiftEntity> queryGifts(Context context, String version) {
        return query(context, "version=?", new String[]{version});
    }

    /** Every stored gift, in wall order, with its installed state (the wall's list pages skip installed gifts). */
    public List<GiftEntity> queryAll(Context context) {
        // Installed state is looked up per gift after the query, one package check each, so the
        // cost grows with the number of stored rows.
        List<GiftEntity> gifts = query(context, null, null);
        for (GiftEntity gift : gifts) {
            gift.setInstalled(InstallChecker.isInstalled(context, gift.getPackageName()));
        }
        return gifts;
    }

    private List<GiftEntity> query(Context context, String selection, String[] selectionArgs) {
        List<GiftEntity> gifts = new ArrayList<>();
        SQLiteDatabase db = open(context);
        if (db == null) {
            return gifts;
        }
        // A null selection returns the rows of every version. Rows come back sorted by idx
        // ascending, and the cursor is closed when the try block ends.
        try (Cursor c = db.query(GiftTable.TABLE, null, selection, selectionArgs, null, null, "idx")) {
            while (c.moveToNext()) {
                GiftEntity gift = new GiftEntity();
                gift.setId(c.getInt(c.getColumnIndexOrThrow("id")));
                gift.setPackageName(c.getString(c.getColumnIndexOrThrow("package")));
                gift.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
                gift.setDescription(c.getString(c.getColumnIndexOrThrow("description")));
                gift.setIconUrl(c.getString(c.getColumnIndexOrThrow("icon_url")));
                gift.setPosterUrl(c.getString(c.getColumnIndexOrThrow("poster_url")));
                gift.setLink(c.getString(c.getColumnIndexOrThrow("link")));
                gift.setSource(c.getString(c.getColumnIndexOrThrow("source")));
                gift.setType(c.getInt(c.getColumnIndexOrThrow("type")));
                gift.setIndex(c.getInt(c.getColumnIndexOrThrow("idx")));
                gift.setOpenCount(c.getInt(c.getColumnIndexOrThrow("open_count")));
                // Stored as an integer, so any nonzero value reads as true.
                gift.setPosterEnabled(c.getInt(c.getColumnIndexOrThrow("poster_enabled")) != 0);
                gifts.add(gift);
            }
        }
        return gifts;
    }

    /**
     * Replaces the stored gifts of that version by the given list.
     */
    public void replaceGifts(Context context, String version, List<GiftEntity> gifts) {
        SQLiteDatabase db = open(context);
        if (db == null) {
            return;
        }
        GiftTable table = new GiftTable();
        // The delete and the inserts commit together. If anything throws before
        // setTransactionSuccessful, endTransaction rolls everything back and the old rows stay.
        db.beginTransaction();
        try {
            db.delete(GiftTable.TABLE, "version=?", new String[]{version});
            for (GiftEntity gift : gifts) {
                android.content.ContentValues values = table.toValues(gift);
                // Tagging each row with its version lets the next replaceGifts for that version
                // delete exactly these rows.
                values.put("version", version);
                db.insert(GiftTable.TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes the gift's row values to the rows of its package.
     */
    public void update(GiftEntity gift, GiftTable table) {
        // Uses the application from AppContext as the context, which matters only when no helper
        // has been created yet.
        SQLiteDatabase db = open(AppContext.getInstance().getApplication());
        if (db == null) {
            return;
        }
        // Matches rows by package, not by id, so the matching rows of every stored version receive
        // the same values.
        db.update(table.getTableName(), table.toValues(gift), "package=?", new String[]{gift.getPackageName()});
    }
}
