/*
 * Describes the SQLite table that stores gift entries. getCreateSql builds its CREATE TABLE
 * statement, and toValues turns one GiftEntity into a row for insert or update.
 */
package security;

import android.content.ContentValues;

import com.prisario.appwall.GiftEntity;

/**
 * The gift table: its name, its create statement and the row values of one gift.
 */
public class GiftTable {
    public static final String TABLE = "gift";

    public String getTableName() {
        return TABLE;
    }

    public String getCreateSql() {
        // IF NOT EXISTS lets this run on every open without failing. id is AUTOINCREMENT and is
        // never put in toValues, so SQLite assigns it.
        return "CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, version TEXT,"
                + " package TEXT, title TEXT, description TEXT, icon_url TEXT, poster_url TEXT, link TEXT,"
                + " source TEXT, type INTEGER, idx INTEGER, open_count INTEGER, poster_enabled INTEGER)";
    }

    public ContentValues toValues(GiftEntity gift) {
        // version has a column but gets no value here, so it stays NULL on insert.
        ContentValues values = new ContentValues();
        values.put("package", gift.getPackageName());
        values.put("title", gift.getTitle());
        values.put("description", gift.getDescription());
        values.put("icon_url", gift.getIconUrl());
        values.put("poster_url", gift.getPosterUrl());
        values.put("link", gift.getLink());
        values.put("source", gift.getSource());
        values.put("type", gift.getType());
        values.put("idx", gift.getIndex());
        values.put("open_count", gift.getOpenCount());
        // SQLite has no boolean type, so the flag is stored as 1 or 0.
        values.put("poster_enabled", gift.isPosterEnabled() ? 1 : 0);
        return values;
    }
}
