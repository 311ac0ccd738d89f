package com.prisario.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.download2.DownloadQuery;
import app.storage2.ConfigManager;
import browser.webview.CookieHelper;
import browser.webview.FlipViewIds;
import browser.webview.QuickFlipController;
import download.DownloadDatabase;
import download.DownloadItem;
import model.WeatherData;
import resources.IconCodes;
import weather.WeatherUtils;
import util.AppContext;

/** Browser jobs whose code is in the build: B27 quick page flip, B23 page settings, B17 download list, B31 weather. */
@RunWith(RobolectricTestRunner.class)
public class BrowserJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
    }

    /** B27: with quick flip on in mode 2 the flip buttons appear over the page and page down/up. */
    @Test
    public void quickFlipShowsButtonsThatPage() {
        ConfigManager.getInstance().putBoolean("prisario_quick_page_flip_enable", true);
        ConfigManager.getInstance().putInt("prisario_quick_page_flip_index", 2);
        FrameLayout page = new FrameLayout(RuntimeEnvironment.getApplication());
        QuickFlipController flip = new QuickFlipController(page);
        final List<String> moves = new ArrayList<>();
        flip.setListener(new QuickFlipController.FlipListener() {
            @Override
            public void onNext() {
                moves.add("next");
            }

            @Override
            public void onPrevious() {
                moves.add("previous");
            }
        });
        flip.refresh();
        assertEquals(1, page.getChildCount());
        page.findViewById(FlipViewIds.nextButton).performClick();
        page.findViewById(FlipViewIds.previousButton).performClick();
        assertEquals("[next, previous]", moves.toString());

        // Switched off in the settings, the buttons go away on the next refresh.
        ConfigManager.getInstance().putBoolean("prisario_quick_page_flip_enable", false);
        flip.refresh();
        assertEquals(0, page.getChildCount());
    }

    /** B23: the WebView settings follow the stored choices; a text size above the maximum is capped. */
    @Test
    public void pageSettingsFollowStoredChoices() {
        ConfigManager.getInstance().putBoolean("prisario_js_enable", false);
        ConfigManager.getInstance().putInt("prisario_text_size_change", 500);
        CookieHelper settings = CookieHelper.load(true);
        assertFalse(settings.isJsEnabled());
        assertTrue(settings.isIncognito());
        assertEquals(AppConfig.getInstance().getConfig().maxTextSize, settings.getTextSize());
    }

    /** B17: renaming a finished download renames the file and its row; an existing name is refused. */
    @Test
    public void renameDownloadRenamesFileAndRow() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        // The download folder lies on the internal storage root (StorageManager2 sets this prefix).
        storage.StoragePolicy.getInstance().prefix = tmp.getRoot().getAbsolutePath();
        File folder = tmp.newFolder("Download");
        File file = new File(folder, "a.pdf");
        new FileOutputStream(file).close();
        new FileOutputStream(new File(folder, "taken.pdf")).close();
        DownloadItem item = new DownloadItem();
        item.tag = "http://127.0.0.1/a.pdf_1";
        item.url = "http://127.0.0.1/a.pdf";
        item.folder = folder.getAbsolutePath();
        item.fileName = "a.pdf";
        item.filePath = file.getAbsolutePath();
        item.status = DownloadItem.FINISH;
        item.fraction = 1f;
        DownloadDatabase.getInstance().replace(item);

        assertEquals(-1, DownloadQuery.renameTask(item, "taken.pdf"));
        assertEquals(1, DownloadQuery.renameTask(item, "b.pdf"));
        assertTrue(new File(folder, "b.pdf").exists());
        assertFalse(file.exists());
        List<DownloadItem> finished = DownloadQuery.listFinishedByDate(true);
        assertEquals(1, finished.size());
        assertEquals("b.pdf", finished.get(0).fileName);
        assertEquals(new File(folder, "b.pdf").getAbsolutePath(), finished.get(0).filePath);
    }

    /** B31: the weather icon follows day and night from the sunrise and sunset times (12-hour clock). */
    @Test
    public void weatherIconFollowsSunriseAndSunset() {
        WeatherData allDay = new WeatherData();
        allDay.put("sunrise", "00:00 AM");
        allDay.put("sunset", "11:59 PM");
        assertTrue(WeatherUtils.isDaytime(allDay));
        assertEquals(IconCodes.ICON_113_DAY, WeatherUtils.getWeatherIcon(113, WeatherUtils.isDaytime(allDay)));

        // Sunset before sunrise wraps past midnight; here no minute of the day is daylight.
        WeatherData allNight = new WeatherData();
        allNight.put("sunrise", "11:59 PM");
        allNight.put("sunset", "00:00 AM");
        assertFalse(WeatherUtils.isDaytime(allNight));
        assertEquals(IconCodes.ICON_113_NIGHT, WeatherUtils.getWeatherIcon(113, WeatherUtils.isDaytime(allNight)));
    }
}
