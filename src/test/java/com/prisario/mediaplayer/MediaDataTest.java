package com.prisario.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prisario.mediaplayer.entity.VideoBookmark;
import com.prisario.mediaplayer.equalizer.Effect;
import com.prisario.video.entity.DownloadFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.database.EffectSaveTask;
import app.database4.DBManager;
import app.database4.EqualizerDao;
import app.dbtask.DeleteBookmarkTask;
import app.download.db.FinishedDownloadQuery;
import app.download.db.InsertDownloadsTask;
import app.download.db.PendingDownloadQuery;
import app.media.query.VideoBookmarkListQuery;
import app.model.Item;
import app.watchlist.WatchDao;
import database2.BookmarkInsertTask;
import util.AppContext;

/** Media database jobs: equalizer preset (M07), video bookmarks (M09), download rows (M15), watch list (M16). */
@RunWith(RobolectricTestRunner.class)
public class MediaDataTest {

    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        Field f = DBManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void customEqualizerBandsAreStored() {
        Effect custom = EqualizerDao.getEffect(0, 1);
        custom.setBandValues(new int[]{300, -200, 0, 500, 700});
        assertTrue(DBManager.getInstance().execute(new EffectSaveTask(custom)).getValue());

        Effect stored = EqualizerDao.getEffect(0, 1);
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
        DBManager.getInstance().execute(new BookmarkInsertTask(mark));

        List<VideoBookmark> marks = DBManager.getInstance().execute(new VideoBookmarkListQuery(7)).getValue();
        assertEquals(1, marks.size());
        assertEquals("intro", marks.get(0).getName());
        assertEquals(65_000L, marks.get(0).getBookTime());

        DBManager.getInstance().execute(new DeleteBookmarkTask(marks.get(0)));
        assertTrue(DBManager.getInstance().execute(new VideoBookmarkListQuery(7)).getValue().isEmpty());
    }

    @Test
    public void downloadRowsAreSplitByState() {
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

        List<Item> items = WatchDao.queryItems(false);
        assertEquals("two", items.get(0).getName());
        assertEquals("one", items.get(1).getName());

        WatchDao.renameItem(items.get(1), "renamed");
        WatchDao.deleteItems(Collections.singletonList(items.get(0)));
        items = WatchDao.queryItems(false);
        assertEquals(1, items.size());
        assertEquals("renamed", items.get(0).getName());
    }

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
