/*
 * Wraps FileProvider so that failures in type lookup, query, file opening, deletion and attach are
 * caught, printed only when Logger.DEBUG is set, and replaced by a fallback result instead of an
 * exception. Insert and update never reach the parent.
 */
package com.lb.library;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import util.Logger;

/**
 * A FileProvider that swallows errors and allows no insert or update.
 */
public class CustomFileProvider extends FileProvider {
    @Override
    public String getType(@NonNull Uri uri) {
        try {
            return super.getType(uri);
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
        // Reached only after super.getType threw, so callers still get a non-null generic binary
        // type.
        return "application/octet-stream";
    }


    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable Bundle queryArgs, @Nullable CancellationSignal cancellationSignal) {
        try {
            return super.query(uri, projection, queryArgs, cancellationSignal);
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
        // A null cursor is returned after any failure of the parent query, so callers must check
        // for null.
        return null;
    }


    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) {
        try {
            return super.openFile(uri, mode);
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
        // Returns null instead of throwing when the parent cannot open the file, so callers must
        // check for null.
        return null;
    }


    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        try {
            return super.delete(uri, selection, selectionArgs);
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
        // Zero deleted rows are reported after any failure.
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates are never applied; zero rows are reported whatever the arguments.
        return 0;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // Inserts are refused; null signals that no row was created.
        return null;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        try {
            // Exceptions from the parent attach are caught, so a failing attach does not stop
            // provider creation.
            super.attachInfo(context, info);
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
    }
}
