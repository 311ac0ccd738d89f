/*
 * Tests of the media database jobs: equalizer effects, video bookmarks, downloads, watch history,
 * the trash, played counts and hidden folders. Most jobs go through DBManager.execute, whose
 * result is read with getValue; others call static DAO or facade methods directly. setUp binds the
 * test application to AppContext and clears the DBManager singleton, so each test starts with a
 * new manager. storedVideo writes a real file and inserts its row, returning the row as read back
 * by path.
 */
package com.prisario.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.entity.VideoBookmark;
import com.prisario.mediaplayer.equalizer.Effect;
import com.prisario.video.entity.DownloadFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.database.EffectSaveTask;
import app.database4.DBManager;
import app.database4.EqualizerDao;
import app.database4.MediaDataFacade;
import app.dbtask.DeleteBookmarkTask;
import app.download.db.FinishedDownloadQuery;
import app.download.db.InsertDownloadsTask;
import app.download.db.PendingDownloadQuery;
import app.media.query.VideoBookmarkListQuery;
import app.model.Item;
import app.watchlist.WatchDao;
import database2.BookmarkInsertTask;
import util.AppContext;

/** Media database jobs: equalizer preset, bookmarks, recover, scanned folders, downloads, watch list. */
@RunWith(RobolectricTestRunner.class)
public class MediaDataTest {

    @Before
    public void setUp() throws Exception {
        // The application is bound before any DAO or manager needs a context.
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // The static instance is cleared by reflection, so the next getInstance builds a manager
        // for this test's application.
        Field f = DBManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void customEqualizerBandsAreStored() {
        Effect custom = EqualizerDao.getEffect(0, 1);
        // Five band values are set, including a negative and a zero, to check they are stored
        // unchanged.
        custom.setBandValues(new int[]{300, -200, 0, 500, 700});
        assertTrue(DBManager.getInstance().execute(new EffectSaveTask(custom)).getValue());

        Effect stored = EqualizerDao.getEffect(0, 1);
        // copyOf keeps only the first five values; it truncates a longer stored array and pads a
        // shorter one with zeros, so a missing band fails the comparison.
        assertEquals(Arrays.toString(new int[]{300, -200, 0, 500, 700}),
                Arrays.toString(Arrays.copyOf(stored.getBandValues(), 5)));
        // the built-in presets were created with the database
        assertTrue(EqualizerDao.getEffects(0).size() >= 23);
    }

    @Test
    public void bookmarkIsAddedListedAndDeleted() {
        VideoBookmark mark = new VideoBookmark();
        mark.setMediaId(7);
        mark.setName("intro");
        mark.setBookTime(65_000L);
        // The bookmark belongs to media id 7, and the list query below filters on that same id.
        DBManager.getInstance().execute(new BookmarkInsertTask(mark));

        List<VideoBookmark> marks = DBManager.getInstance().execute(new VideoBookmarkListQuery(7)).getValue();
        assertEquals(1, marks.size());
        assertEquals("intro", marks.get(0).getName());
        assertEquals(65_000L, marks.get(0).getBookTime());

        // The bookmark removed is the one read back from the database, not the object that was
        // inserted.
        DBManager.getInstance().execute(new DeleteBookmarkTask(marks.get(0)));
        assertTrue(DBManager.getInstance().execute(new VideoBookmarkListQuery(7)).getValue().isEmpty());
    }

    @Test
    public void downloadRowsAreSplitByState() {
        // Per the assertions, state 1 counts as pending and state 4 as finished.
        DownloadFile running = file("http://127.0.0.1/a.mp4", 1);
        DownloadFile done = file("http://127.0.0.1/b.mp4", 4);
        DBManager.getInstance().execute(new InsertDownloadsTask(Arrays.asList(running, done)));

        List<DownloadFile> pending = DBManager.getInstance().execute(new PendingDownloadQuery()).getValue();
        List<DownloadFile> finished = DBManager.getInstance().execute(new FinishedDownloadQuery()).getValue();
        assertEquals(1, pending.size());
        assertEquals("http://127.0.0.1/a.mp4", pending.get(0).getUrl());
        assertEquals(1, finished.size());
        assertEquals("/sdcard/Download/b.mp4", finished.get(0).getSavePath());
    }

    @Test
    public void watchHistoryIsNewestFirstAndRenamed() {
        Item first = new Item();
        first.setUrl("http://127.0.0.1/one.m3u8");
        first.setName("one");
        first.setWatchDate(1000L);
        Item second = new Item();
        second.setUrl("http://127.0.0.1/two.m3u8");
        second.setName("two");
        second.setWatchDate(2000L);
        WatchDao.insertItems(Arrays.asList(first, second));

        // Newest first by watch date: "two" at 2000 comes before "one" at 1000.
        List<Item> items = WatchDao.queryItems(false);
        assertEquals("two", items.get(0).getName());
        assertEquals("one", items.get(1).getName());

        // The older item is renamed and the newer one deleted, so exactly one row named "renamed"
        // should remain.
        WatchDao.renameItem(items.get(1), "renamed");
        WatchDao.deleteItems(Collections.singletonList(items.get(0)));
        items = WatchDao.queryItems(false);
        assertEquals(1, items.size());
        assertEquals("renamed", items.get(0).getName());
    }

    /**
     * Writes 64 zero bytes under the files directory, creating parent folders as needed, then
     * inserts a visible item of type 1 with the matching size.
     */
    private static MediaItem storedVideo(String path) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        MediaItem item = new MediaItem();
        item.setPath(file.getAbsolutePath());
        item.setTitle(file.getName());
        item.setType(1);
        item.setShow(1);
        item.setSize(64);
        MediaDataFacade.insertMediaItems(Collections.singletonList(item));
        return MediaDataFacade.getMediaItemByPath(file.getAbsolutePath());
    }

    private static List<MediaItem> libraryVideos() {
        // This query is the library listing the trash and folder tests compare against.
        return MediaDataFacade.queryMediaItems(1, new MediaSet(-1), false);
    }

    @Test
    public void removedVideoGoesToTrashAndComesBack() throws Exception {
        MediaItem video = storedVideo("movies/a.mp4");
        // After the delete the video must be gone from the library listing but listed once in the
        // type-1 trash.
        MediaDataFacade.deleteMediaItems(Collections.singletonList(video), false);
        assertTrue(libraryVideos().isEmpty());
        List<MediaItem> trash = MediaDataFacade.getTrashVideos(1);
        assertEquals(1, trash.size());

        MediaItem restored = trash.get(0);
        // Setting show back to 1 and updating the row takes the video out of the trash and back
        // into the library.
        restored.setShow(1);
        MediaDataFacade.updateMediaItems(Collections.singletonList(restored));
        assertTrue(MediaDataFacade.getTrashVideos(1).isEmpty());
        assertEquals(video.getPath(), libraryVideos().get(0).getPath());
    }

    @Test
    public void mostPlayedSetListsPlayedSongs() throws Exception {
        MediaItem song = storedVideo("music/d.mp3");
        SQLiteDatabase db = DBManager.getInstance().getDatabase();
        // The row is changed in SQL to type 0, a count of 2 and a play time of now, so it
        // qualifies for the most-played set.
        db.execSQL("update mediatbl set type = 0, count = 2, play_time = ? where path = ?",
                new Object[]{System.currentTimeMillis(), song.getPath()});
        // The manager is closed after the raw update and before the facade query runs.
        DBManager.getInstance().close();

        // Of the rows in the database, only this song is expected in the type-0 set built from
        // MediaSet(-11).
        List<MediaItem> mostPlayed = MediaDataFacade.queryMediaItems(0, new MediaSet(-11), false);
        assertEquals(1, mostPlayed.size());
        assertEquals(song.getPath(), mostPlayed.get(0).getPath());
    }

    @Test
    public void excludedFolderLeavesTheLibrary() throws Exception {
        MediaItem kept = storedVideo("clips/b.mp4");
        MediaItem hidden = storedVideo("movies/c.mp4");
        // The folder is the hidden video's parent directory, ending in "movies", while the kept
        // video lives in "clips".
        String folder = new File(hidden.getPath()).getParent();

        // Hiding the folder leaves only b.mp4; showing it again brings the count back to 2.
        MediaDataFacade.setFolderVisible(false, folder);
        List<MediaItem> videos = libraryVideos();
        assertEquals(1, videos.size());
        assertEquals(kept.getPath(), videos.get(0).getPath());

        MediaDataFacade.setFolderVisible(true, folder);
        assertEquals(2, libraryVideos().size());
    }

    /**
     * Builds a download row whose file name is the whole URL, with the given state and the current
     * time as its date.
     */
    private static DownloadFile file(String url, int state) {
        DownloadFile f = new DownloadFile();
        f.setUrl(url);
        f.setFileName(url);
        f.setSavePath("/sdcard/Download/" + url.substring(url.lastIndexOf('/') + 1));
        f.setDownloadState(state);
        f.setDownloadDate(System.currentTimeMillis());
        return f;
    }
}
