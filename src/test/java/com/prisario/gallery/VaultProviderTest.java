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
import android.widget.TextView;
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

import androidx.recyclerview.widget.RecyclerView;
import app.data.ImageDatabase;
import app.database3.HideDbManager;
import app.gallery.album.AlbumHelper;
import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.ImageOperations;
import app.res.StringIds2;

import util.AppContext;

/** The vault: lock, hide, its hidden albums (unhide, delete, move) and the files it hands to other apps. */
@RunWith(RobolectricTestRunner.class)
public class VaultProviderTest {

    /** The vault's code, lock style, dark theme and hidden store live in singletons that outlast a test. */
    @After
    public void emptyAndLockAgain() {
        AppPreferences.getInstance().setSafeNumberPassword(null);
        AppPreferences.getInstance().setLockStyle(0);
        AppPreferences.getInstance().setLockWhenLeaveFolder(false);
        AppPreferences.getInstance().setSecurityQuestion(null);
        AppPreferences.getInstance().setSecurityAnswer(null);
        AppFlags.darkTheme = false;
        for (ImageEntity image : HideDbManager.getInstance().getAllImages()) HideDbManager.getInstance().deleteByPath(image.getPath());
    }

    /** A vault file handed to another app through PrivacyProvider keeps its original name. */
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



    /** Types a code on the lock page's number pad (the pad hands it on 100 ms after the fourth digit). */
    static void enter(Activity vault, String code) {
        for (char digit : code.toCharArray()) {
            vault.findViewById(vault.getResources().getIdentifier("number_" + digit, "id", vault.getPackageName())).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * On first use the lock page sets the number code and goes on to the security question (its answer
     * is stored); a photo hidden from its album's "more" menu moves into the hidden store; the vault, unlocked with
     * the code, lists it, and its hidden album puts it back where it was.
     */
    @Test
    public void firstUseSetsTheCodeAndAPhotoHiddenFromItsAlbumIsInTheUnlockedVault() throws Exception {
        GalleryMediaFiles.device();
        String folder = "Park" + System.nanoTime();
        File photo = GalleryMediaFiles.writePicture("DCIM/" + folder, "a.jpg", 64, 48, null);
        GalleryMediaFiles.scan();
        VaultActivity vault = Robolectric.buildActivity(VaultActivity.class).setup().visible().get();
        vault.findViewById(R.id.lock_switch).performClick();
        enter(vault, "1234");
        try {
            enter(vault, "1234");
            fail("LockPage.openSecuritySetup opens SetSecurityActivity through AndroidUtil.start");
        } catch (UnsatisfiedLinkError expected) {
            // The native guard: on a device the security question screen opens here.
        }
        assertEquals("1234", AppPreferences.getInstance().getSafeNumberPassword());
        // The security question screen, started behind the guard: the question picked from its list and the answer
        // typed are stored.
        SetSecurityActivity question = Robolectric.buildActivity(SetSecurityActivity.class).setup().get();
        question.findViewById(R.id.questionDropdown).performClick();
        ListView questions = shadowOf(question.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.questionList);
        String picked = (String) questions.getAdapter().getItem(1);
        questions.performItemClick(questions.getAdapter().getView(1, null, questions), 1, 1);
        ((EditText) question.findViewById(R.id.answerInput)).setText("blue");
        question.findViewById(R.id.submitButton).performClick();
        assertEquals(picked, AppPreferences.getInstance().getSecurityQuestion());
        assertEquals("blue", AppPreferences.getInstance().getSecurityAnswer());

        lockInAlbum(vault, folder);
        GalleryMediaFiles.waitFor(() -> !photo.exists() && !HideDbManager.getInstance().getAllImages().isEmpty());
        List<ImageEntity> hidden = HideDbManager.getInstance().getAllImages();
        assertEquals(photo.getAbsolutePath(), hidden.get(0).getOriginalPath());
        assertTrue(new File(hidden.get(0).getPath()).exists());

        // Back in the vault: the code unlocks it and its grid opens the hidden album.
        VaultActivity again = Robolectric.buildActivity(VaultActivity.class).setup().visible().get();
        enter(again, "1234");
        assertTrue(AppFlags.darkTheme);
        RecyclerView grid = again.findViewById(R.id.rc);
        GalleryMediaFiles.waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(AlbumPrivacyActivity.class.getName(), next.getComponent().getClassName());
        AlbumPrivacyActivity hiddenAlbum = Robolectric.buildActivity(AlbumPrivacyActivity.class, next).setup().visible().get();
        RecyclerView photos = hiddenAlbum.findViewById(R.id.recycler_view);
        GalleryMediaFiles.waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() > 0
                && photos.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, photos.getVisibility());

        // Unhide: a long press selects the photo, the selection bar's move-out button puts it back.
        GalleryMediaFiles.waitFor(() -> photos.getChildCount() == 2);
        photos.getChildAt(1).performLongClick();
        hiddenAlbum.findViewById(R.id.rename).performClick();
        GalleryMediaFiles.waitFor(() -> photo.exists() && HideDbManager.getInstance().getAllImages().isEmpty());
        assertTrue(photo.exists());
    }

    /** Opens the folder's album, selects its one photo and taps the selection's "more" menu -> Lock (image_lock). */
    static AlbumImageActivity lockInAlbum(Activity from, String folder) throws Exception {
        AlbumImageActivity album = Robolectric.buildActivity(AlbumImageActivity.class, new Intent(from, AlbumImageActivity.class)
                .putExtra("group_entity", GalleryMediaFiles.findAlbum(folder))).setup().visible().get();
        List<RecyclerView> lists = new ArrayList<>();
        GalleryMediaFiles.waitFor(() -> {
            lists.clear();
            GalleryMediaFiles.collect(album.getWindow().getDecorView(), RecyclerView.class, lists);
            return !lists.isEmpty() && lists.get(0).getChildCount() == 1;
        });
        lists.get(0).getChildAt(0).performLongClick();
        GalleryMediaFiles.pickMenuRow(album, R.id.more, R.string.image_lock);
        return album;
    }

    /**
     * With a vault album "Trip", an album's Lock opens the vault album picker, which offers the private album and
     * Trip; Trip picked, the photo leaves its folder for Trip.
     */
    @Test
    public void photoLockedIntoTheUsersVaultAlbum() throws Exception {
        GalleryMediaFiles.device();
        File trip = GalleryMediaFiles.writePicture("DCIM/Trip", "t.jpg", 64, 48, null);
        String folder = "Park" + System.nanoTime();
        File photo = GalleryMediaFiles.writePicture("DCIM/" + folder, "p.jpg", 64, 48, null);
        GalleryMediaFiles.scan();
        VaultActivity vault = openVault(trip);
        HideDbManager.getInstance().moveImagesToAlbum(HideDbManager.getInstance().getAllImages(), "Trip");
        AlbumImageActivity album = lockInAlbum(vault, folder);
        Intent next = shadowOf(album).getNextStartedActivity();
        MoveToPrivacyAlbumActivity picker = Robolectric.buildActivity(MoveToPrivacyAlbumActivity.class, next).setup().visible().get();
        RecyclerView rows = picker.findViewById(R.id.RECYCLER_VIEW);
        GalleryMediaFiles.waitFor(() -> rows.getChildCount() == 3);
        assertEquals(picker.getString(R.string.privateAlbum), ((TextView) rows.getChildAt(1).findViewById(R.id.NAME_TEXT)).getText().toString());
        rows.getChildAt(2).performClick();
        shadowOf(album).receiveResult(next, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        GalleryMediaFiles.waitFor(() -> !photo.exists() && HideDbManager.getInstance().getImagesByBucket("Trip").size() == 2);
        assertFalse(photo.exists());
        assertEquals(2, HideDbManager.getInstance().getImagesByBucket("Trip").size());
    }

    /** Hides the photos and unlocks the vault with the number code: its grid lists their hidden album. */
    static VaultActivity openVault(File... pictures) throws Exception {
        AppPreferences.getInstance().setSafeNumberPassword("1234");
        AppPreferences.getInstance().setLockStyle(1);
        VaultActivity vault = Robolectric.buildActivity(VaultActivity.class).setup().visible().get();
        List<ImageEntity> images = new ArrayList<>();
        for (File picture : pictures) images.add(ImageDatabase.getInstance().getImageByPath(picture.getAbsolutePath()));
        ImageOperations.moveToPrivacyAlbum(vault, images, null, null);
        GalleryMediaFiles.waitFor(() -> HideDbManager.getInstance().getAllImages().size() == pictures.length);
        enter(vault, "1234");
        RecyclerView grid = vault.findViewById(R.id.rc);
        GalleryMediaFiles.waitFor(() -> grid.getChildCount() > 0);
        return vault;
    }

    /** Hides the photos, unlocks the vault with the number code and opens its first hidden album from the grid. */
    static AlbumPrivacyActivity openHiddenAlbum(File... pictures) throws Exception {
        VaultActivity vault = openVault(pictures);
        ((RecyclerView) vault.findViewById(R.id.rc)).getChildAt(0).performClick();
        Intent next = shadowOf(vault).getNextStartedActivity();
        AlbumPrivacyActivity album = Robolectric.buildActivity(AlbumPrivacyActivity.class, next).setup().visible().get();
        RecyclerView photos = album.findViewById(R.id.recycler_view);
        GalleryMediaFiles.waitFor(() -> photos.getChildCount() == pictures.length + 1);
        return album;
    }

    /** The vault's hidden album selected, the selection bar's Move and its Move out put the photo back. */
    @Test
    public void vaultMoveTakesTheSelectedAlbumsPhotoOut() throws Exception {
        GalleryMediaFiles.device();
        File photo = GalleryMediaFiles.writePicture("DCIM/Out" + System.nanoTime(), "o.jpg", 64, 48, null);
        GalleryMediaFiles.scan();
        VaultActivity vault = openVault(photo);
        assertFalse(photo.exists());
        ((RecyclerView) vault.findViewById(R.id.rc)).getChildAt(0).performLongClick();
        vault.findViewById(R.id.Me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView moveOut = ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton);
        assertTrue(moveOut.length() > 0 && moveOut.getWidth() > 0 && moveOut.getHeight() > 0);
        moveOut.performClick();

        GalleryMediaFiles.waitFor(() -> photo.exists() && HideDbManager.getInstance().getAllImages().isEmpty());
        assertTrue(photo.exists());
        assertTrue(HideDbManager.getInstance().getAllImages().isEmpty());
    }

    /** A photo selected in a hidden album and deleted (confirmed) leaves the album for the recycle bin. */
    @Test
    public void photoDeletedInAHiddenAlbumGoesToTheBin() throws Exception {
        GalleryMediaFiles.device();
        File photo = GalleryMediaFiles.writePicture("DCIM/Hide" + System.nanoTime(), "d.jpg", 64, 48, null);
        GalleryMediaFiles.scan();
        AlbumPrivacyActivity album = openHiddenAlbum(photo);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        RecyclerView photos = album.findViewById(R.id.recycler_view);
        photos.getChildAt(1).performLongClick();
        album.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_positive).performClick();
        // The list drops the photo at once; the store moves it to the bin on a worker.
        GalleryMediaFiles.waitFor(() -> photos.getAdapter().getItemCount() == 0 && !HideDbManager.getInstance().getTrashImages().isEmpty());

        assertEquals(0, photos.getAdapter().getItemCount());
        assertTrue(HideDbManager.getInstance().getImagesExcludingAlbums(false).isEmpty());
        assertEquals(photo.getAbsolutePath(), HideDbManager.getInstance().getTrashImages().get(0).getOriginalPath());
    }

    /** A photo selected in a hidden album and moved ("more" -> move to -> a new album) is in that album. */
    @Test
    public void photoMovedToAnotherHiddenAlbum() throws Exception {
        GalleryMediaFiles.device();
        File photo = GalleryMediaFiles.writePicture("DCIM/Hide" + System.nanoTime(), "m.jpg", 64, 48, null);
        GalleryMediaFiles.scan();
        AlbumPrivacyActivity album = openHiddenAlbum(photo);
        RecyclerView photos = album.findViewById(R.id.recycler_view);
        photos.getChildAt(1).performLongClick();
        GalleryMediaFiles.pickMenuRow(album, R.id.select_more, StringIds2.move_to);
        Intent next = shadowOf(album).getNextStartedActivity();
        MoveToPrivacyAlbumActivity picker = Robolectric.buildActivity(MoveToPrivacyAlbumActivity.class, next).setup().visible().get();
        RecyclerView rows = picker.findViewById(R.id.RECYCLER_VIEW);
        GalleryMediaFiles.waitFor(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.input_edit)).setText("Trip");
        name.findViewById(R.id.dialog_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(photo.getAbsolutePath(), HideDbManager.getInstance().getImagesByBucket("Trip").get(0).getOriginalPath());
        // The vault's album list now holds "Trip" with the photo.
        List<GroupEntity> albums = AlbumHelper.buildBucketAlbums();
        assertEquals(1, albums.size());
        assertEquals("Trip", albums.get(0).getBucketName());
    }
}
