/*
 * Shows a preview of a local image and, on tap, applies it as the wallpaper for the home screen,
 * the lock screen or both. The static starters put the target choice into boolean extras, attach
 * the image as a file Uri with its orientation, and launch the activity. On launch the activity
 * reads those extras, then the image view loads the preview, and a tap on the content layout asks
 * the view for a bitmap. That bitmap is handed to a background executor that calls
 * WallpaperManager, recycles the bitmap and finishes the activity. The volatile applying flag,
 * shared between the UI thread and the executor thread, refuses a second apply while one is
 * running.
 */
package com.prisario.gallery.activity;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.crop.MaxImageView;
import com.lb.library.AndroidUtil;

import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;

import concurrent.ThreadPools;

import app.bitmap.ImageCallback;
import loader.LoadCallback;

import java.io.File;

import ui.BarUtils;

import util.AppContext;
import util.ToastUtils;
import util.WindowUtils;

public class SetWallpaperActivity extends BaseActivity {
    private MaxImageView imageView;
    private View progressView;
    private View contentView;
    /**
     * Target choice read from the intent; both default to true when the extra is absent.
     */
    private boolean homeScreen;
    private boolean lockScreen;
    private Uri imageUri;
    /**
     * Volatile because it is written on the UI thread in onBitmapReady and on the executor thread
     * in applyWallpaper.
     */
    private volatile boolean applying;
    /**
     * Rotation passed to the preview loader so the image is drawn upright.
     */
    private int imageOrientation;

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_set_wallpaper;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        imageUri = intent.getData();
        // Without a Uri there is nothing to preview, so the activity ends and returns true instead
        // of deferring to the superclass.
        if (imageUri == null) {
            ToastUtils.show(this, StringIds.gallery_set_wallpaper_failed);
            AndroidUtil.end(this);
            return true;
        }
        homeScreen = intent.getBooleanExtra("home_screen", true);
        lockScreen = intent.getBooleanExtra("lock_screen", true);
        imageOrientation = intent.getIntExtra("image_orientation", 0);
        WindowUtils.applyWindowStyle(this);
        BarUtils.setStatusBarTranslucent(this, true);
        BarUtils.setNavigationBarTranslucent(this, true);
        BarUtils.setLightStatusBar(this, true);
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        findViewById(IdRes.cancel_btn).setOnClickListener(this::onCancelClick);
        contentView = findViewById(IdRes.content_layout);
        contentView.setOnClickListener(this::onSetClick);
        TextView setText = findViewById(IdRes.set_wallpaper_text);
        // Before API 24 the platform cannot target the lock screen separately, so the generic
        // label is always used there. When both flags are false, the generic label is also shown,
        // matching the home-only apply below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (homeScreen && lockScreen) {
                setText.setText(StringIds.gallery_set_wallpaper_home_lock);
            } else if (lockScreen) {
                setText.setText(StringIds.gallery_set_wallpaper_lock);
            } else {
                setText.setText(StringIds.gallery_set_wallpaper);
            }
        } else {
            setText.setText(StringIds.gallery_set_wallpaper);
        }
        progressView = findViewById(IdRes.progressbar);
        imageView = findViewById(IdRes.image_view);

        // The content layout, which is also the tap target for setting, is made visible only in
        // onLoaded. A tap therefore cannot start an apply before the preview exists. A load
        // failure closes the activity.
        imageView.loadBitmapFromUri(this, imageUri, imageOrientation, new LoadCallback() {
            @Override
            public void onLoaded() {
                progressView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFailed() {
                ToastUtils.show(SetWallpaperActivity.this, StringIds.gallery_set_wallpaper_failed);
                finish();
            }
        });
    }

    private void onCancelClick(View view) {
        onBackPressed();
    }

    private void onSetClick(View v) {
        loadAndSetWallpaper();
    }

    protected void loadAndSetWallpaper() {
        progressView.setVisibility(View.VISIBLE);
        // The view supplies the bitmap to apply through a callback. Failure closes the activity,
        // while success continues in onBitmapReady.
        imageView.loadBitmap(new ImageCallback() {
            @Override
            public void onFailed() {
                ToastUtils.show(SetWallpaperActivity.this, StringIds.gallery_set_wallpaper_failed);
                finish();
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                onBitmapReady(bitmap);
            }
        });
    }

    public void onBitmapReady(Bitmap bitmap) {
        // A tap while an apply is running, or a null bitmap, only shows the failure toast and
        // hides the spinner. The activity stays open, so the user can try again.
        if (applying || bitmap == null) {
            ToastUtils.show(this, StringIds.gallery_set_wallpaper_failed);
            progressView.setVisibility(View.GONE);
            return;
        }
        WallpaperManager wallpaperManager = (WallpaperManager) getSystemService(WALLPAPER_SERVICE);
        // Set on the calling thread before queueing, so the guard above holds from this moment
        // rather than from when the task starts.
        applying = true;
        ThreadPools.getPrimaryExecutor().execute(() -> applyWallpaper(wallpaperManager, bitmap));
    }

    private void applyWallpaper(WallpaperManager wallpaperManager, Bitmap bitmap) {
        // The flag is already set in onBitmapReady before the task is queued, so a tap that lands
        // before the task starts is refused there.
        applying = true;
        try {
            // Example for flag selection: home=true and lock=false gives FLAG_SYSTEM. Home=false
            // and lock=true gives FLAG_LOCK. Both false also falls to FLAG_SYSTEM. The null crop
            // hint applies the whole bitmap, and true allows the wallpaper to be backed up.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                int flags = 0;
                if (homeScreen && lockScreen) {
                    flags = WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
                } else {
                    if (lockScreen) {
                        flags = WallpaperManager.FLAG_LOCK;
                    } else {
                        flags = WallpaperManager.FLAG_SYSTEM;
                    }
                }
                wallpaperManager.setBitmap(bitmap, null, true, flags);
            } else {
                // Before API 24 only the home-screen wallpaper can be set, whatever flags were
                // requested.
                wallpaperManager.setBitmap(bitmap);
            }
            ToastUtils.show(AppContext.getInstance().getContext(), StringIds.gallery_set_wallpaper_success);
        } catch (Exception e) {
            ToastUtils.show(AppContext.getInstance().getContext(), StringIds.gallery_set_wallpaper_failed);
        } finally {
            // Runs on success and on failure. The bitmap is recycled here because it is no longer
            // needed after setBitmap, and the flag is cleared. finish is posted to the UI thread
            // because this code runs on the executor thread.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            applying = false;
            runOnUiThread(this::finish);
        }
    }

    // (gallery-app) The names ImageOperations' wallpaper choice calls.
    public static void setHomeWallpaper(BaseActivity activity, ImageEntity imageEntity) {
        startForHomeScreen(activity, imageEntity);
    }

    public static void setLockWallpaper(BaseActivity activity, ImageEntity imageEntity) {
        startForLockScreen(activity, imageEntity);
    }

    public static void setBothWallpaper(BaseActivity activity, ImageEntity imageEntity) {
        startForHomeAndLock(activity, imageEntity);
    }

    /**
     * Each starter fixes both extras explicitly, so the activity never relies on their defaults.
     */
    public static void startForHomeAndLock(BaseActivity activity, ImageEntity imageEntity) {
        Intent intent = new Intent();
        intent.putExtra("home_screen", true);
        intent.putExtra("lock_screen", true);
        start(activity, imageEntity, intent);
    }

    public static void startForHomeScreen(BaseActivity activity, ImageEntity imageEntity) {
        Intent intent = new Intent();
        intent.putExtra("home_screen", true);
        intent.putExtra("lock_screen", false);
        start(activity, imageEntity, intent);
    }

    public static void startForLockScreen(BaseActivity activity, ImageEntity imageEntity) {
        Intent intent = new Intent();
        intent.putExtra("home_screen", false);
        intent.putExtra("lock_screen", true);
        start(activity, imageEntity, intent);
    }

    public static void start(BaseActivity activity, ImageEntity imageEntity, Intent intent) {
        Intent realIntent = intent;
        // A null intent is replaced with an empty one. In that case both extras are absent and
        // default to true, so the image is applied to home and lock.
        if (realIntent == null) {
            realIntent = new Intent();
        }
        // An explicit component targets this activity directly. The data Uri is built from the
        // entity's file path, and the orientation travels as an extra for the preview.
        realIntent.setComponent(new ComponentName(activity, SetWallpaperActivity.class));
        realIntent.setData(Uri.fromFile(new File(imageEntity.getPath())));
        realIntent.putExtra("image_orientation", imageEntity.getOrientation());
        activity.startActivity(realIntent);
    }
}
