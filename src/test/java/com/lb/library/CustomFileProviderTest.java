/*
 * Checks under Robolectric that a file written to the app's files directory gets a content URI
 * whose provider reports its type, name and size. It also checks that the provider rejects writes
 * and gives nothing for a path outside its roots. Tests share only the authority constant and
 * FileProvider's static cache, which is emptied before each one.
 */
package com.lb.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** An app file is shared as a content:// URI through CustomFileProvider. */
@RunWith(RobolectricTestRunner.class)
public class CustomFileProviderTest {

    /**
     * Both getUriForFile and the content resolver find the provider by this string, so it must
     * equal the authority the provider is registered under.
     */
    private static final String AUTHORITY = "com.prisario.browser.fileprovider";

    /** FileProvider keeps the roots of each authority in a static cache; each test has new dirs. */
    @Before
    public void clearFileProviderCache() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the library lacks this field, so every
        // test would fail in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is static, so get is called with a null receiver.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void appFileGetsContentUriThatNamesTheFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "shared.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The five UTF-8 bytes of "hello" are what the SIZE column must report below.
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }

        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);

        assertEquals("content", uri.getScheme());
        assertEquals(AUTHORITY, uri.getAuthority());
        // The type comes from the ".txt" extension, not from the file's contents.
        assertEquals("text/plain", context.getContentResolver().getType(uri));
        // With a null projection, FileProvider returns its default DISPLAY_NAME and SIZE columns.
        try (Cursor cursor = context.getContentResolver().query(uri, null, new Bundle(), null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("shared.txt", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(5, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void insertAndUpdateChangeNothing() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://" + AUTHORITY + "/files/kept.txt");
        ContentValues values = new ContentValues();
        values.put(OpenableColumns.DISPLAY_NAME, "renamed.txt");

        assertNull(resolver.insert(uri, values));
        assertEquals(0, resolver.update(uri, values, null, null));
    }

    @Test
    public void unknownRootGivesOctetStreamAndNoRows() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The "nowhere" segment matches no configured root, so the URI cannot be mapped to a file.
        Uri uri = Uri.parse("content://" + AUTHORITY + "/nowhere/file.bin");

        assertEquals("application/octet-stream", resolver.getType(uri));
        assertNull(resolver.query(uri, null, new Bundle(), null));
    }
}
