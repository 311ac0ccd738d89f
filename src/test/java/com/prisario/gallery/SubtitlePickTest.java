/*
 * Tests choosing a subtitle for a gallery video. Before each test the ImageDatabase singleton is
 * cleared. Then a video, an .srt file and a .txt file are written to Movies, and the video's
 * entity is saved. The list screen must offer only the subtitle. The folder browser must be walked
 * down from the storage root to it. In both tests the pick must finish the activity and store the
 * subtitle's path on the video's database record, which storedSubtitle reads back.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.R;
import com.prisario.gallery.activity.ActivitySubtitleBrowser;
import com.prisario.gallery.activity.ActivitySubtitleList;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.data.ImageDatabase;
import util.AppContext;

/** A subtitle file for a gallery video is chosen from the list or the folder browser and stored. */
@RunWith(RobolectricTestRunner.class)
public class SubtitlePickTest {

    private ImageEntity video;
    private File srt;

    @Before
    public void writeVideoAndSubtitles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        // Clearing the static "instance" field by reflection keeps the getInstance call below from
        // returning a database object left by another test.
        java.lang.reflect.Field instance = ImageDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        File mp4 = new File(movies, "holiday.mp4");
        srt = new File(movies, "holiday.en.srt");
        // All three files get the same SRT text, so only their names can tell the subtitle apart
        // from the video and the text file.
        for (File file : new File[]{mp4, srt, new File(movies, "notes.txt")}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write("1\n00:00:01,000 --> 00:00:02,000\nHi\n".getBytes());
            }
        }
        video = new ImageEntity();
        video.setPath(mp4.getAbsolutePath());
        video.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        ImageDatabase.getInstance().saveImage(video);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void layout(View view) {
        GalleryMediaFiles.layout(view);
    }

    /**
     * Reads the record again by path instead of using the local entity, so it shows what the
     * activity actually stored.
     */
    private String storedSubtitle() {
        return ImageDatabase.getInstance().getImageByPath(video.getPath()).getSubtitlePath();
    }

    @Test
    public void subtitleBesideTheVideoIsListedAndStoredWhenPicked() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySubtitleList.class).putExtra("KEY_VIDEO", video);
        ActivitySubtitleList activity = Robolectric.buildActivity(ActivitySubtitleList.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.sub_list);
        View root = activity.getWindow().getDecorView();
        // Polls with a fresh layout each time until the list holds exactly one row.
        waitFor(() -> {
            layout(root);
            return list.getChildCount() == 1;
        });
        // Only the subtitle file is offered, not the video or the text file.
        assertEquals("holiday.en.srt", ((TextView) list.getChildAt(0).findViewById(R.id.sub_item_title)).getText().toString());

        list.getChildAt(0).performClick();
        // Storing the pick and finishing may complete only after later passes, so the test waits
        // before reading the stored path.
        waitFor(activity::isFinishing);
        assertEquals(srt.getAbsolutePath(), storedSubtitle());
    }

    @Test
    public void browserWalksIntoTheFolderAndReturnsThePickedFile() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySubtitleBrowser.class).putExtra("KEY_VIDEO", video);
        ActivitySubtitleBrowser activity = Robolectric.buildActivity(ActivitySubtitleBrowser.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        View root = activity.getWindow().getDecorView();
        // Row labels to click in turn: the storage root's folder name, then Movies, then the
        // subtitle file.
        String[] path = {Environment.getExternalStorageDirectory().getName(), "Movies", "holiday.en.srt"};
        for (String name : path) {
            // A one-element array lets the lambda hand back the found row, since it cannot assign
            // a local variable.
            View[] row = {null};
            waitFor(() -> {
                layout(root);
                // All visible rows are scanned and the last one whose label matches is kept.
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView label = list.getChildAt(i).findViewById(R.id.itemName);
                    if (name.equals(label.getText().toString())) row[0] = list.getChildAt(i);
                }
                return row[0] != null;
            });
            // Each click either opens the next folder or, at the last step, picks the file.
            row[0].performClick();
        }
        waitFor(activity::isFinishing);
        // The browser also returns RESULT_OK to its caller, besides storing the path.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(srt.getAbsolutePath(), storedSubtitle());
    }
}
