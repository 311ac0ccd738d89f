package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.prisario.browser.R;
import com.prisario.browser.activity.VaultActivity;
import com.prisario.gallery.activity.SecuritySettingActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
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

    /** G21/G23: the vault opens locked (its screen, with the lock page); security settings' row changes the password. */
    @Test
    public void vaultOpensLockedAndSettingsChangeThePassword() throws Exception {
        GalleryMediaFiles.device();
        VaultActivity vault = Robolectric.buildActivity(VaultActivity.class).setup().get();
        assertNotNull(vault.findViewById(R.id.lock_view));
        assertEquals(View.INVISIBLE, vault.findViewById(R.id.trash).getVisibility());

        // The unlocked vault's menu item (MediaSelectPage) opens SecuritySettingActivity behind AndroidUtil's guard.
        SecuritySettingActivity settings = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        settings.findViewById(R.id.changePasswordLayout).performClick();

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_change", false));
    }
}
