/*
 * Checks that moving the cut screen's left handle updates the start time and the selected length.
 * A 4096-byte file of zeros stands in on disk, and ShadowMediaPlayer gets a 40-second MediaInfo
 * keyed by the same absolute path, so the preview player can prepare it. VideoCutActivity is
 * started with an ImageEntity in its "video" extra. The test polls until the end label is filled,
 * then moves the left range handle by hand.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.prisario.browser.R;
import com.prisario.gallery.activity.VideoCutActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.mediaplayer.view.VideoCutRangeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import util.AppContext;

/** The cut screen's range bar sets the part of the video to keep. */
@RunWith(RobolectricTestRunner.class)
public class GalleryVideoCutTest {

    @Test
    public void draggingTheLeftHandleMovesTheStartTime() throws Exception {
        // Gives AppContext this test's Robolectric application before the activity is built.
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        File video = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/clip.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The bytes are never read for length: the 40000 ms comes from the MediaInfo
            // registered below.
            out.write(new byte[4096]);
        }
        // MediaInfo(40000, 0) is a 40 s duration with no preparation delay, keyed by the path the
        // activity will hand to the player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(40000, 0));
        ImageEntity entity = new ImageEntity();
        entity.setPath(video.getAbsolutePath());
        entity.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        // Kept equal to the MediaInfo duration, so the entity and the player agree on 40 s.
        entity.setDuration(40000);
        Intent intent = new Intent(app, VideoCutActivity.class).putExtra("video", entity);

        VideoCutActivity activity = Robolectric.buildActivity(VideoCutActivity.class, intent).setup().get();
        TextView start = activity.findViewById(R.id.start_time);
        TextView end = activity.findViewById(R.id.end_time);
        // The preview player prepares on its own thread and reports on the main thread.
        for (int i = 0; i < 100 && end.getText().length() == 0; i++) {
            // At most 100 rounds of 20 ms, about 2 s: sleeping lets the preparing thread finish,
            // and idle runs what it posted to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("00:00", start.getText().toString());
        // 40000 ms is shown as minutes and seconds, "00:40".
        assertEquals("00:40", end.getText().toString());

        VideoCutRangeView rangeView = activity.findViewById(R.id.range_view);
        // A quarter of the way along 40000 ms is 10000 ms, so the start becomes "00:10" and 40000
        // − 10000 = 30000 ms, "00:30", stays selected.
        rangeView.setLeftRange(0.25f, true);

        assertEquals("00:10", start.getText().toString());
        // The expected text is built from the same format resource, so only the inserted "00:30"
        // is under test.
        assertEquals(activity.getString(R.string.selected_duration_format, "00:30"),
                ((TextView) activity.findViewById(R.id.selected_duration)).getText().toString());
    }
}
