/*
 * Shows the details of one album: its name, last-modified time, total size, item count and, when
 * asked, its folder. start puts the GroupEntity and a show-path flag into the intent, and bindView
 * reads them back and fills the screen through showInfo. A gesture detector, fed every touch from
 * dispatchTouchEvent, closes the screen on a long downward fling. Opening and closing use the same
 * pair of transition animations.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import res.AnimRes;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.CustomToolbarLayout;

import java.io.File;

import theme.ThemeManager;

import app.util.DateFormatter;
import util.ScreenUtils;

public class DetailAlbumActivity extends BaseActivity {

    /**
     * A null entity leaves every field as the layout has it. When showPath is false the path row and its
     * text are hidden instead of filled.
     */
    private void showInfo(GroupEntity entity, boolean showPath) {
        if (entity != null) {
            // The size is formatted with the platform's file-size units, so the unit and rounding
            // follow the device's locale and platform rules.
            String size = Formatter.formatFileSize(this, entity.getSize());
            ((TextView) findViewById(IdRes.detail_name)).setText(entity.getBucketName());
            ((TextView) findViewById(IdRes.detail_modify_time)).setText(DateFormatter.format(entity.getLastModify(), "yyyy-MM-dd HH:mm:ss"));
            ((TextView) findViewById(IdRes.detail_size)).setText(size);
            ((TextView) findViewById(IdRes.detail_count)).setText(getString(StringIds2.detail_count_format, entity.getCount()));
            if (showPath) {
                // The row shows the folder holding the entity's path, not the path itself: a path
                // of /sdcard/DCIM/Camera/a.jpg shows /sdcard/DCIM/Camera.
                File parentFile = new File(entity.getPath()).getParentFile();
                ((TextView) findViewById(IdRes.detail_path)).setText(parentFile.getAbsolutePath());
            } else {
                findViewById(IdRes.path_layout).setVisibility(View.GONE);
                findViewById(IdRes.detail_path).setVisibility(View.GONE);
            }
            // Entities whose album id equals GroupEntity.LABEL_ID also have the album row and its
            // divider hidden.
            if (entity.getAlbumId() == GroupEntity.LABEL_ID) {
                findViewById(IdRes.album_detail_row).setVisibility(View.GONE);
                findViewById(IdRes.album_detail_divider).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both extra keys must match the ones read in bindView, and the entity travels as a
     * Parcelable.
     */
    public static void start(BaseActivity baseActivity, GroupEntity entity, boolean showPath) {
        Intent intent = new Intent(baseActivity, DetailAlbumActivity.class);
        intent.putExtra("preview_detail", entity);
        intent.putExtra("hasPath_detail", showPath);
        baseActivity.startActivity(intent);
    }

    @Override
    protected void bindView(View view, Bundle bundle) {
        ((CustomToolbarLayout) findViewById(IdRes.toolbar_layout)).setupToolbar(this, StringIds2.details);
        overridePendingTransition(AnimRes.activity_enter, AnimRes.activity_exit);
        // A missing flag defaults to true, so the path is shown unless a caller passes false.
        showInfo((GroupEntity) getIntent().getParcelableExtra("preview_detail"), getIntent().getBooleanExtra("hasPath_detail", true));
        // close on a downward swipe longer than a fifth of the screen height
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
                // Only the vertical distance between the fling's first and last touch counts. On a
                // 2000-pixel-high screen, a downward drag of 400 pixels or more closes the screen,
                // while an upward fling gives a negative distance and never does. Both branches
                // return false, so the fling is never reported as consumed.
                if (Math.round(motionEvent2.getRawY() - motionEvent.getRawY()) >= ((double) ScreenUtils.getScreenHeight(DetailAlbumActivity.this)) * 0.2d) {
                    DetailAlbumActivity.this.finish();
                    return false;
                }
                return false;
            }
        });
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    protected int getLayoutId() {
        return StringIds.activity_detail_album;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Every event reaches the detector before normal dispatch, so a fling is seen even when a
        // child view handles the touch. This needs bindView to have set gestureDetector first.
        this.gestureDetector.onTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    public GestureDetector gestureDetector;

    /**
     * The transition is overridden after super.finish(), so closing uses the same animations as
     * opening.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(AnimRes.activity_enter, AnimRes.activity_exit);
    }
}
