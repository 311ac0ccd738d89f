/*
 * Serves single ImageEntity files to other apps through content URIs made by createUri. Each URI
 * gets a fresh numeric path, and the entity is stored under that path in a static synchronized
 * map, so getType, openFile and query all look up the same entry. A URI not made by createUri in
 * this process gets null from each of the three. query reports only display name and size, getType
 * guesses the MIME type from the display name's extension, and insert, update and delete store
 * nothing.
 */
package com.prisario.gallery.module.hide.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import util.FileUtils;

import com.prisario.gallery.entity.ImageEntity;

import app.res.StringIds2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PrivacyProvider extends ContentProvider {

    /**
     * Columns used when a caller passes a null projection to query.
     */
    private static final String[] DEFAULT_PROJECTION = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    /**
     * Keyed by the URI's path, so lookups match what createUri stores.
     */
    private static final Map<String, ImageEntity> entityMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Last id handed out: seeded from the clock on first use and then only incremented, so two
     * URIs made in the same millisecond still differ.
     */
    private static long lastUriId;

    /**
     * Returns the last segment of the path that FileUtils.buildOriginalPath builds from the
     * entity's path and original name; an empty entity path gives an empty name.
     */
    private String getDisplayName(ImageEntity entity) {
        if (TextUtils.isEmpty(entity.getPath())) {
            return "";
        }
        String path = FileUtils.buildOriginalPath(entity.getPath(), entity.getOriginalName());
        return new File(path).getName();
    }

    /**
     * Synchronized so that reading and incrementing lastUriId cannot interleave. If the clock
     * reads T on the first call, the ids are T+1, then T+2, and so on.
     */
    public static synchronized Uri createUri(Context context, ImageEntity entity) {
        if (lastUriId == 0) {
            lastUriId = System.currentTimeMillis();
        }
        String uriId = String.valueOf(++lastUriId);
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(context.getString(StringIds2.providerAuthority)).encodedPath(uriId).build();
        entityMap.put(uri.getPath(), entity);
        return uri;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        ImageEntity entity = entityMap.get(uri.getPath());
        if (entity == null) {
            return null;
        }
        String name = getDisplayName(entity);
        // For "IMG.jpg" the extension "jpg" is looked up in MimeTypeMap. An empty name, a name
        // without a dot, or an unknown extension falls back to application/octet-stream.
        int index = name.lastIndexOf('.');
        if (index >= 0) {
            String ext = name.substring(index + 1);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (type != null) {
                return type;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        ImageEntity entity = entityMap.get(uri.getPath());
        if (entity == null) {
            return null;
        }
        // The file opened is the entity's stored path, not the path the display name was built
        // from.
        String path = entity.getPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            return ParcelFileDescriptor.open(file, parseModeFlags(mode));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps the string access modes to ParcelFileDescriptor flags. Any other mode, including null,
     * yields 0 because each literal is on the left of equals.
     */
    private static int parseModeFlags(String mode) {
        if ("r".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_ONLY;
        } else if ("w".equals(mode) || "wt".equals(mode)) {
            return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
        } else if ("wa".equals(mode)) {
            return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_APPEND;
        } else if ("rw".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
        } else if ("rwt".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
        }
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String s, String[] args) {
        return -1;
    }

    @Override
    public int delete(Uri uri, String s, String[] args) {
        return -1;
    }

    @Override
    public Cursor query(Uri uri, String[] projections, String selection, String[] selectionArgs, String sort) {
        ImageEntity entity = entityMap.get(uri.getPath());
        if (entity == null) {
            return null;
        }
        String path = entity.getPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (projections == null) {
            projections = DEFAULT_PROJECTION;
        }
        File file = new File(path);
        String name = getDisplayName(entity);
        // Columns come back in the caller's order, and any column other than display name and size
        // gets a null value.
        String[] cols = new String[projections.length];
        Object[] values = new Object[projections.length];
        System.arraycopy(projections, 0, cols, 0, projections.length);
        for (int i = 0; i < projections.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(cols[i])) {
                values[i] = name;
            } else if (OpenableColumns.SIZE.equals(cols[i])) {
                values[i] = file.length();
            }
        }
        // Always a single row describing the one file.
        MatrixCursor cursor = new MatrixCursor(cols, 1);
        cursor.addRow(values);
        return cursor;
    }
}
