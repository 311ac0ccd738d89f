package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.R;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.gallery.album.SelectionManager;
import util.AppContext;
import util.BundleUtil;

/** Photos chosen in the gallery are sent to the app picked on the share screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Both fields are filled in writePhoto before every test.
     */
    private Application app;
    private File photo;

    @Before
    public void writePhoto() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.png");
        photo.getParentFile().mkdirs();
        // A real, decodable bitmap is written, unlike the zero-byte files used elsewhere.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2080C0);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The loop tries at most 150 times, sleeping 20 ms and idling the main looper on each pass, so
     * it waits about 3 seconds in all; the final assert fails the test if the condition is still
     * false.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            // The sleep gives background threads time to move on before the posted results are
            // drained by the idle.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void layout(View view) {
        GalleryMediaFiles.layout(view);
    }

    @Test
    public void sharingOnePhotoSendsItToTheChosenApp() throws Exception {
        // The activity info carries package, class, exported flag and an application info, so the
        // entry resolves to a launchable component.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.chat";
        target.activityInfo.name = "com.example.chat.ShareTarget";
        target.activityInfo.exported = true;
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.activityInfo.applicationInfo.packageName = "com.example.chat";
        // This entry is returned for a lookup by an intent with this action, type and category.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/*").addCategory(Intent.CATEGORY_DEFAULT), target);

        ImageEntity image = new ImageEntity();
        image.setPath(photo.getAbsolutePath());
        image.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        List<ImageEntity> images = new ArrayList<>();
        images.add(image);
        // Exactly one image is selected, so exactly one photo should be shared.
        SelectionManager selector = new SelectionManager();
        selector.setImages(images);
        selector.setSelected(image, true);
        // ShareActivity.start hands the list over like this.
        BundleUtil.put("share_data", images);
        // The selector is handed over beside the list under its own key.
        BundleUtil.put("share_selector", selector);

        // No intent is given, since the data arrives through BundleUtil instead.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        RecyclerView apps = activity.findViewById(R.id.share_app_list_first);
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        waitFor(() -> {
            // The tree is laid out on every poll, because the RecyclerView attaches its rows only
            // during layout.
            layout(root);
            return apps.getChildCount() == 1;
        });
        apps.getChildAt(0).performClick();
        // The tap's result may be posted, so this polls until a started-for-result activity is
        // recorded.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        assertEquals(new ComponentName("com.example.chat", "com.example.chat.ShareTarget"), sent.getComponent());
        // The typed getParcelableExtra checks that EXTRA_STREAM holds a Uri, not merely some
        // value.
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }
}
