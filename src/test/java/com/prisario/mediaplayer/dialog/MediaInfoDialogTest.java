/*
 * Writes a 3000-byte file into a Movies folder under the app's files directory and describes it
 * with a MediaItem holding its path, its measured size and a 640 by 360 resolution. It then shows
 * MediaInfoDialog for that item from a minimal host activity. After the main looper is idled, so
 * the fragment transaction and view creation run, the test reads the dialog's text views. It
 * checks the path, the parent folder shown as the source, the size as TimeFormatter.formatFileSize
 * renders it, and the resolution as width x height.
 */
package com.prisario.mediaplayer.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prisario.browser.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import app.dialog2.MediaInfoDialog;
import app.music.util.TimeFormatter;
import util.AppContext;

/** Media item actions: the "info" action shows the item's file facts. */
@RunWith(RobolectricTestRunner.class)
public class MediaInfoDialogTest {

    /** A bare screen of the media module to host the dialog (the list screens are not in the build). */
    public static class HostActivity extends BaseActivity {
        /**
         * Gives BaseActivity an empty FrameLayout as its content, so the test gets a window and a
         * fragment manager to host the dialog and nothing else.
         */
        @Override
        protected View onCreateContentView() {
            return new FrameLayout(this);
        }
    }

    @Test
    public void infoDialogShowsPathSizeAndResolution() throws Exception {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Movies");
        dir.mkdirs();
        File file = new File(dir, "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[3000]);
        }
        MediaItem item = new MediaItem();
        item.setFilePath(file.getPath());
        // The size is read from the file on disk, so it is 3000 and matches the
        // formatFileSize(3000) expectation below.
        item.setSize(file.length());
        item.setWidth(640);
        item.setHeight(360);

        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class);
        // The theme is set on the activity before setup, so views inflated during creation use the
        // light app theme.
        controller.get().setTheme(R.style.AppThemeLight);
        HostActivity activity = controller.setup().get();
        MediaInfoDialog.newInstance(item).show(activity.getSupportFragmentManager(), null);
        // show() only commits a transaction; idling the main looper runs it, so the fragment and
        // its view exist before getFragments() is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Takes the first fragment of the host's manager as the dialog, which relies on the host
        // having added no fragment before it.
        View root = ((MediaInfoDialog) activity.getSupportFragmentManager().getFragments().get(0)).requireView();
        assertEquals(file.getPath(), ((TextView) root.findViewById(R.id.info_path)).getText().toString());
        // The source shown is the file's parent directory, here the Movies folder.
        assertEquals(dir.getPath(), ((TextView) root.findViewById(R.id.info_source)).getText().toString());
        assertEquals(TimeFormatter.formatFileSize(3000), ((TextView) root.findViewById(R.id.info_size)).getText().toString());
        assertEquals("640 x 360", ((TextView) root.findViewById(R.id.info_resolution)).getText().toString());
    }
}
