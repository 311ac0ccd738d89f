/*
 * Robolectric tests of adding hidden photos to a vault album through a hidden album's "add" menu
 * row and the picker it opens. Each test writes two pictures into a new folder and hides them,
 * opens their hidden album with VaultProviderTest.openHiddenAlbum, finds the add row in the "more"
 * popup, and builds the picker from the recorded intent. The checks then read the hide database:
 * the album named by the intent's "key_album" extra must hold both photos. The @After method
 * reuses VaultProviderTest's reset.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.prisario.browser.R;
import com.prisario.browser.activity.VaultActivity;
import com.prisario.gallery.activity.AddSelectPrivacyActivity;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.activity.MoveToPrivacyAlbumActivity;
import com.prisario.gallery.activity.SecuritySettingActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.activity.SetSecurityActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.hide.provider.PrivacyProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import actionmenu.MenuItem2;
import androidx.recyclerview.widget.RecyclerView;
import app.data.ImageDatabase;
import app.database3.HideDbManager;
import app.gallery.album.AlbumHelper;
import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.ImageOperations;
import app.res.StringIds2;

import util.AppContext;

/**
 * In a process of its own: the picked photos join a private album that would stay in the vault's store for the
 * tests of VaultProviderTest that run after it.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultAddToAlbumTest {

    @After
    public void emptyAndLockAgain() {
        // The shared reset clears the number code, lock style, leave-folder lock, security
        // question and answer, and the dark-theme flag. It also deletes every entry in the hidden
        // store, so the next test starts with an empty vault and no code set.
        new VaultProviderTest().emptyAndLockAgain();
    }

    /** Select-all after a hand-made partial selection picks every photo instead of clearing them. */
    @Test
    public void selectAllAfterPickingOnePhotoByHandSelectsEveryPhoto() throws Exception {
        GalleryMediaFiles.device();
        // The nanoTime suffix keeps the folder unique among tests that share the storage.
        String folder = "Hand" + System.nanoTime();
        File first = GalleryMediaFiles.writePicture("DCIM/" + folder, "a.jpg", 64, 48, null);
        File second = GalleryMediaFiles.writePicture("DCIM/" + folder, "b.jpg", 48, 64, null);
        GalleryMediaFiles.scan();
        // openHiddenAlbum returns once the album's list has one child more than the number of
        // pictures passed in, here three.
        AlbumPrivacyActivity album = VaultProviderTest.openHiddenAlbum(first, second);
        album.findViewById(R.id.menu_more).performClick();
        ListView items = shadowOf(album.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rb);
        int add = 0;
        while (((MenuItem2) items.getAdapter().getItem(add)).getMenuId() != StringIds2.add) add++;
        items.performItemClick(items.getAdapter().getView(add, null, items), add, add);
        Intent next = shadowOf(album).getNextStartedActivity();
        // key_album names the target bucket that the final check reads back.
        String target = next.getStringExtra("key_album");
        AddSelectPrivacyActivity picker = Robolectric.buildActivity(AddSelectPrivacyActivity.class, next).setup().visible().get();
        List<app.ui2.GalleryItemView> photos = new ArrayList<>();
        // The photo views are collected again on each poll until exactly two exist.
        GalleryMediaFiles.waitFor(() -> {
            photos.clear();
            GalleryMediaFiles.collect(picker.getWindow().getDecorView(), app.ui2.GalleryItemView.class, photos);
            return photos.size() == 2;
        });

        // If each tap toggles its photo, the first select-all picks both, and the three taps then
        // leave only the first photo picked. The second select-all then starts from that partial
        // selection.
        picker.findViewById(R.id.button_select_all).performClick();
        photos.get(0).performClick();
        photos.get(1).performClick();
        photos.get(0).performClick();
        picker.findViewById(R.id.button_select_all).performClick();
        picker.findViewById(R.id.button_edit).performClick();

        // Both photos end up in the target album, not only the one picked by hand.
        assertEquals(2, HideDbManager.getInstance().getImagesByBucket(target).size());
    }

    /** A hidden album's "add" menu item picks the hidden photos that are in no album into it. */
    @Test
    public void hiddenAlbumsAddItemPicksLoosePhotosIntoIt() throws Exception {
        GalleryMediaFiles.device();
        String folder = "Loose" + System.nanoTime();
        File first = GalleryMediaFiles.writePicture("DCIM/" + folder, "a.jpg", 64, 48, null);
        File second = GalleryMediaFiles.writePicture("DCIM/" + folder, "b.jpg", 48, 64, null);
        GalleryMediaFiles.scan();
        AlbumPrivacyActivity album = VaultProviderTest.openHiddenAlbum(first, second);
        // Precondition: both hidden photos are in no album yet.
        assertEquals(2, HideDbManager.getInstance().getImagesExcludingAlbums(true).size());

        album.findViewById(R.id.menu_more).performClick();
        ListView items = shadowOf(album.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rb);
        // The index stays -1 if no row matches; otherwise it ends as the last matching index.
        int add = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem2) items.getAdapter().getItem(i)).getMenuId() == StringIds2.add) add = i;
        }
        items.performItemClick(items.getAdapter().getView(add, null, items), add, add);
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(AddSelectPrivacyActivity.class.getName(), next.getComponent().getClassName());
        String target = next.getStringExtra("key_album");

        AddSelectPrivacyActivity picker = Robolectric.buildActivity(AddSelectPrivacyActivity.class, next).setup().visible().get();
        RecyclerView photos = picker.findViewById(R.id.folder_all_recycler_view);
        // Child views exist only after the picker's list has loaded and laid out, which its
        // visible() window allows.
        GalleryMediaFiles.waitFor(() -> photos.getChildCount() > 0);
        picker.findViewById(R.id.button_select_all).performClick();
        picker.findViewById(R.id.button_edit).performClick();

        assertEquals(2, HideDbManager.getInstance().getImagesByBucket(target).size());
        // No loose hidden photo remains once both have joined the album.
        assertTrue(HideDbManager.getInstance().getImagesExcludingAlbums(true).isEmpty());
        // After saving, the picker starts the hidden album page.
        assertEquals(AlbumPrivacyActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }
}
