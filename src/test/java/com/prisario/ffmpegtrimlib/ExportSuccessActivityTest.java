/*
 * Checks that the export result screen, started with a file path and a duration in milliseconds,
 * shows that path, the duration with the file size, and a "Home" label. It also checks that
 * clicking the last entry of its edit list starts a chooser that wraps an ACTION_SEND carrying a
 * content URI for the file. Before the test, FileProvider's static root cache is emptied by
 * reflection, so the URI is built from this test's own application.
 */
package com.prisario.ffmpegtrimlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.R;
import com.prisario.ffmpegtrimlib.convertmp3.ExportSuccessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import util.AppContext;

/** The result screen shows the exported file and shares it through ACTION_SEND. */
@RunWith(RobolectricTestRunner.class)
public class ExportSuccessActivityTest {

    /**
     * FileProvider caches each authority's roots in a static map that outlives a test; an earlier
     * test (CustomFileProviderTest) leaves roots under its own data dir, so this test's file was
     * "outside every configured root" in the full suite.
     */
    @Before
    public void clearFileProviderCache() throws Exception {
        // "sCache" is a private static field, so get(null) reads it without an instance; if the
        // field were renamed, getDeclaredField would throw and the test would fail in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void showsFileAndShares() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The AppContext singleton gets the application before the activity is built, so anything
        // read through it during creation refers to this test's application.
        AppContext.getInstance().setApplication(app);
        File file = new File(app.getFilesDir(), "export/clip.mp3");
        // FileOutputStream does not create missing directories, so the "export" folder is made
        // first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes 2048 zero bytes, which the screen reports as 2KB (2048 / 1024 = 2).
            out.write(new byte[2048]);
        }
        Intent intent = new Intent(app, ExportSuccessActivity.class)
                .putExtra("FilePath", file.getPath())
                .putExtra("FileDuration", 1500L);
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        ExportSuccessActivity activity = Robolectric.buildActivity(ExportSuccessActivity.class, intent).setup().get();

        assertEquals(file.getPath(), ((TextView) activity.findViewById(R.id.file_path)).getText().toString());
        // 1500 ms becomes 1 second and 500 milliseconds, giving "00:01.500", with the size
        // appended in parentheses.
        assertEquals("00:01.500(2KB)", ((TextView) activity.findViewById(R.id.file_duration)).getText().toString());
        assertEquals("Home", ((TextView) activity.findViewById(R.id.home)).getText().toString());

        RecyclerView list = activity.findViewById(R.id.edit_list);
        // Without a measure and layout pass, the RecyclerView binds no holders and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The share action is expected at the last adapter position.
        int last = list.getAdapter().getItemCount() - 1;
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(last);
        assertNotNull(holder);
        holder.itemView.performClick();

        // Robolectric records started intents instead of launching them, so the chooser can be
        // read back here.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A "content" scheme shows the file is shared as a content URI rather than as a raw file
        // path.
        assertEquals("content", uri.getScheme());
        assertTrue(uri.toString().endsWith("clip.mp3"));
    }
}
