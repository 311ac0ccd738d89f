package com.prisario.browser.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.ijoysoftlib.base.BaseActivity;
import com.android.theme.WebPictureTheme;
import com.prisario.browser.BrowserLaunch;
import com.prisario.browser.R;
import com.prisario.browser.activity.ActivityThemeSelect;
import com.prisario.browser.activity.CropImageActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.OnlineThemeActivity;
import com.prisario.browser.activity.ThemeActivity;
import com.prisario.browser.activity.UCropActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import app.adapter3.ListLayout;
import app.browser.util.BrowserTheme;
import app.storage2.ConfigManager;
import prefs.PrefsHelper;
import remote.ThemeDownloader;
import skin.ThemeController;
import theme.ThemeManager;
import util.AppContext;

/** Online themes from the theme server (a picture downloaded and applied) and custom themes. */
@RunWith(RobolectricTestRunner.class)
public class ThemeJobsTest {
    private HttpServer server;

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    private void serve(String path, String type, byte[] body) {
        server.createContext(path, ex -> {
            ex.getResponseHeaders().add("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The theme server on 127.0.0.1 (the setting points the app at it); returns its root address. */
    private String startThemeServer(byte[] picture) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        serve("/Skins/theme_config_version.json", "application/json", "{\"version\": 7}".getBytes(StandardCharsets.UTF_8));
        serve("/Skins/theme_config.xml", "text/xml", ("<themes server=\"" + root + "pic/\">"
                + "<group id=\"1\" name=\"Colors\"><gradient name=\"red\" topColor=\"#ff0000\" bottomColor=\"#00ff00\" themeColor=\"#ff0000\"/></group>"
                + "<group id=\"2\" name=\"Nature\"><picture name=\"sea.png\" themeColor=\"#3366ff\"/></group>"
                + "</themes>").getBytes(StandardCharsets.UTF_8));
        serve("/pic/sea.png", "image/png", picture);
        server.start();
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        AppContext.getInstance().setInitialized(true);
        BrowserTheme.init();
        ConfigManager.getInstance().putString("prisario_theme_server_url", root);
        return root;
    }

    private static RecyclerView laidOut(View page, int id) {
        RecyclerView grid = page.findViewById(id);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    private static View page(ViewPager pager, int index) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
    }

    /** From the launcher: the menu's "theme" lists the built-in skins; the one picked is stored and the home page shows its colour. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void builtInSkinPickedAndApplied() throws Exception {
        BrowserLaunch.freshProcess();
        ActivityController<MainActivity> screen =
                BrowserLaunch.mainScreen(BrowserLaunch.launcher());
        MainActivity main = screen.get();
        android.widget.ImageView background = main.findViewById(R.id.background_image_view);
        android.graphics.drawable.Drawable before = background.getDrawable();
        BrowserLaunch.tap(main.findViewById(R.id.miniBrowserMenu));
        androidx.fragment.app.DialogFragment menu = (androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("BrowserMenuDialog");
        BrowserLaunch.tap(menu.getView().findViewById(R.id.main_text_theme));
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ThemeActivity.class.getName(), next.getComponent().getClassName());
        ThemeActivity skins = Robolectric.buildActivity(ThemeActivity.class, next).setup().get();
        RecyclerView grid = skins.findViewById(R.id.skins_recycler);
        waitFor(() -> grid.getAdapter().getItemCount() >= 3);
        laidOut(skins.getWindow().getDecorView(), R.id.skins_recycler);
        // The built-in skins, the default first; the second is picked.
        ListLayout list = (ListLayout) grid.getAdapter();
        String mint = "android.resource://com.prisario.browser/drawable/skin_mint";
        assertEquals(mint, list.getUrl(list.getHeaderCount() + 1));
        grid.findViewHolderForAdapterPosition(list.getHeaderCount() + 1).itemView.performClick();
        assertEquals(mint, PrefsHelper.getInstance().getString("prisario_skin_path", null));
        assertEquals(1, PrefsHelper.getInstance().getInt("prisario_style_index", 0));
        assertEquals(3, ((RecyclerView) skins.findViewById(R.id.preset_skins_recycler)).getAdapter().getItemCount());

        // Back on the main screen the home page's background is the mint skin's colour (not the grey failure mark).
        screen.pause();
        skins.finish();
        screen.resume();
        waitFor(() -> background.getDrawable() != before && background.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) background.getDrawable()).getBitmap();
        assertEquals(0xFFD5F2E3, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /** A photo picked on the theme screen shows on the crop screen; its Done saves the crop, which becomes the skin. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void photoSkinCroppedAndApplied() throws Exception {
        BrowserLaunch.freshProcess();
        BrowserLaunch.mainScreen(BrowserLaunch.launcher());
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "skin-photo.png");
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        try (OutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A device with its storage mounted and room for the cropped skin.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ThemeActivity skins = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        RecyclerView grid = skins.findViewById(R.id.skins_recycler);
        waitFor(() -> grid.getAdapter().getItemCount() >= 3);
        laidOut(skins.getWindow().getDecorView(), R.id.skins_recycler);
        // The grid's first tile reads "Use a photo as skin" (view type 101).
        assertEquals(101, grid.getAdapter().getItemViewType(0));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent pick = shadowOf(skins).getNextStartedActivityForResult().intent;
        shadowOf(skins).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent toCrop = shadowOf(skins).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), toCrop.getComponent().getClassName());

        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
        android.widget.ImageView shown = crop.findViewById(R.id.cropImageView);
        waitFor(() -> shown.getDrawable() != null);
        View root = crop.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View done = crop.findViewById(R.id.ic_crop_done_24);
        assertTrue(shown.getHeight() > 0 && done.isShown() && done.getWidth() > 0 && done.getHeight() > 0);
        try {
            done.performClick();
            waitFor(() -> shadowOf(crop).getResultIntent() != null);
        } catch (UnsatisfiedLinkError closedByNativeGuard) {
            // The screen closes through AndroidUtil.end, the native guard, after it has set its result.
        }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(skins).receiveResult(toCrop, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        assertEquals(999, PrefsHelper.getInstance().getInt("prisario_style_index", 0));
        Bitmap skin = android.graphics.BitmapFactory.decodeFile(PrefsHelper.getInstance().getString("prisario_skin_path", null));
        // The crop is saved as a JPEG: the photo's colour within the format's rounding.
        int colour = skin.getPixel(skin.getWidth() / 2, skin.getHeight() / 2);
        assertEquals(0x33, android.graphics.Color.red(colour), 4);
        assertEquals(0x66, android.graphics.Color.green(colour), 4);
        assertEquals(0xCC, android.graphics.Color.blue(colour), 4);
    }

    @Test
    public void onlineThemeDownloadedAndApplied() throws Exception {
        byte[] picture = new byte[3000];
        String root = startThemeServer(picture);

        // The skin screen's toolbar opens the online themes.
        ThemeActivity skins = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        Toolbar toolbar = skins.findViewById(R.id.custom_toolbar);
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        Intent next = shadowOf(skins).getNextStartedActivity();
        assertEquals(OnlineThemeActivity.class.getName(), next.getComponent().getClassName());

        OnlineThemeActivity online = Robolectric.buildActivity(OnlineThemeActivity.class, next).setup().get();
        ViewPager pager = online.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // Pages: the custom themes, "All" and the server's "Nature" group.
        assertEquals(3, pager.getAdapter().getCount());
        // The server's colour theme shows as a swatch a finger can tap, on the screen as laid out.
        View screen = online.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        View swatch = ((RecyclerView) online.findViewById(R.id.recycler_view)).getChildAt(0);
        assertTrue(swatch.getHeight() >= 48 * online.getResources().getDisplayMetrics().density);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = laidOut(page(pager, 2), R.id.fragment_theme_group);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_theme_image_view).performClick();
        Intent select = shadowOf(online).getNextStartedActivity();
        assertEquals(ActivityThemeSelect.class.getName(), select.getComponent().getClassName());

        // The picked picture is on the server only: download it, then apply it.
        ActivityThemeSelect picker = Robolectric.buildActivity(ActivityThemeSelect.class, select).setup().get();
        ViewFlipper flipper = picker.findViewById(R.id.theme_flipper);
        waitFor(() -> flipper.getDisplayedChild() == 2);
        assertEquals(2, flipper.getDisplayedChild());
        picker.findViewById(R.id.theme_download_btn).performClick();
        waitFor(() -> flipper.getDisplayedChild() == 0);
        String url = root + "pic/sea.png";
        assertEquals(picture.length, ThemeDownloader.getFile(url).length());
        picker.findViewById(R.id.theme_apply_btn).performClick();
        waitFor(picker::isFinishing);
        assertTrue(picker.isFinishing());
        assertEquals(2, PrefsHelper.getInstance().getInt("theme_type", 0));
        assertEquals(url, PrefsHelper.getInstance().getString("theme_url", null));
    }

    /** The online themes' first colour swatch (served by the theme server), opened in the theme picker. */
    private static ActivityThemeSelect openFirstColourSwatch() throws Exception {
        OnlineThemeActivity online = Robolectric.buildActivity(OnlineThemeActivity.class).setup().get();
        ViewPager pager = online.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        laidOut(online.getWindow().getDecorView(), R.id.recycler_view).getChildAt(0).performClick();
        ActivityThemeSelect picker = Robolectric.buildActivity(ActivityThemeSelect.class, shadowOf(online).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /** A new start of the app: only the stored preferences remain, the start-up runs again and the skin store is new. */
    private static void restartApp() throws Exception {
        BrowserLaunch.freshProcess();
        Field started = BaseActivity.class.getDeclaredField("startedApplication");
        started.setAccessible(true);
        started.set(null, null);
        ThemeController.getInstance().setAdHelper(null);
        BrowserLaunch.mainScreen(BrowserLaunch.launcher());
    }

    /**
     * A served colour theme applied from the swatches becomes the app's accent, and is still the accent, and the
     * theme in use, when the app starts again.
     */
    @Test
    public void onlineColourThemeBecomesAccentAndIsKeptAfterRestart() throws Exception {
        BrowserLaunch.freshProcess();
        BrowserLaunch.mainScreen(BrowserLaunch.launcher());
        startThemeServer(new byte[10]);
        ActivityThemeSelect picker = openFirstColourSwatch();
        picker.findViewById(R.id.theme_apply_btn).performClick();
        waitFor(picker::isFinishing);
        assertEquals(0xFFFF0000, ThemeManager.getInstance().getAccentColor());

        restartApp();
        assertEquals(0xFFFF0000, ThemeManager.getInstance().getAccentColor());
        // The same swatch opens as the theme in use (the flipper's locked text), not with Apply.
        ActivityThemeSelect inUse = openFirstColourSwatch();
        assertEquals(1, ((ViewFlipper) inUse.findViewById(R.id.theme_flipper)).getDisplayedChild());
    }

    /** An image picked and cropped on the custom page becomes a saved custom theme and the home page's skin. */
    @Test
    public void customThemeSavedFromPickedImage() throws Exception {
        BrowserLaunch.freshProcess();
        ActivityController<MainActivity> home =
                BrowserLaunch.mainScreen(BrowserLaunch.launcher());
        startThemeServer(new byte[10]);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        OnlineThemeActivity online = Robolectric.buildActivity(OnlineThemeActivity.class).setup().get();
        ViewPager pager = online.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // Page 0 is the custom page; its first cell picks an image from the gallery.
        RecyclerView grid = laidOut(page(pager, 0), R.id.fragment_theme_grid_view);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent pick = shadowOf(online).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(online).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> shadowOf(online).peekNextStartedActivityForResult() != null);
        Intent cropIntent = shadowOf(online).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), cropIntent.getComponent().getClassName());

        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent cropped = shadowOf(crop).getResultIntent();
        String path = ((Uri) cropped.getParcelableExtra("com.prisario.crop.OutputUri")).getPath();
        assertTrue(new File(path).length() > 0);

        shadowOf(online).receiveResult(cropIntent, Activity.RESULT_OK, cropped);
        waitFor(() -> path.equals(PrefsHelper.getInstance().getString("skin_uris", null)));
        assertEquals(path, PrefsHelper.getInstance().getString("skin_uris", null));
        assertEquals(path, PrefsHelper.getInstance().getString("theme_url", null));
        // Back on the home page, its background is drawn from the cropped file.
        home.pause();
        online.finish();
        home.resume();
        assertEquals(path, ThemeManager.getInstance().getSkinPath());
    }

    /** A picture theme from the assets previews from its own asset url, not one with the asset prefix doubled. */
    @Test
    public void assetPictureThemePreviewsItsAssetUrl() {
        WebPictureTheme theme = new WebPictureTheme();
        theme.setUrl("file:///android_asset/skin/wallpaper/color_0001.png");
        assertEquals("file:///android_asset/skin/wallpaper/color_0001.png", theme.getPreview(0));
    }
}
