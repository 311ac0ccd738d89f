package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.prisario.browser.R;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.hide.provider.PrivacyProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import util.AppContext;

/** G21: a vault file handed to another app through PrivacyProvider keeps its original name. */
@RunWith(RobolectricTestRunner.class)
public class VaultProviderTest {

    @Test
    public void vaultFileIsServedUnderItsOriginalName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        Robolectric.buildContentProvider(PrivacyProvider.class).create(app.getString(R.string.providerAuthority));

        // A hidden file is stored under a scrambled name; its original name is kept in the entity.
        File hidden = new File(app.getExternalFilesDir(null), ".vault/1700000000.bin");
        hidden.getParentFile().mkdirs();
        byte[] content = "jpeg-bytes".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(hidden)) {
            out.write(content);
        }
        ImageEntity entity = new ImageEntity();
        entity.setPath(hidden.getAbsolutePath());
        entity.setOldPath("/storage/emulated/0/DCIM/Camera/holiday.jpg");

        Uri uri = PrivacyProvider.createUri(app, entity);
        ContentResolver resolver = app.getContentResolver();
        assertEquals("image/jpeg", resolver.getType(uri));
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("holiday.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(content.length, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
        // An unknown id of the same authority resolves to nothing.
        Uri unknown = uri.buildUpon().path("/1").build();
        assertNull(resolver.query(unknown, null, null, null, null));
    }
}
