/*
 * Shows the details of one image or video, lets the user add or edit its label, and closes on a
 * downward fling. The details are its name, modified and taken times, location, size, resolution,
 * duration, path and camera EXIF values. start passes the ImageEntity in the intent. bindView
 * reads it, finishes at once if it is absent, looks up the label views and then fills every row
 * through init. Tapping the label row goes to setImagePrivate, whose callback refresh redraws the
 * label row and posts an ImageInfoEvent so other listeners see the change.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.gallery.ui.DateTimeUtils;
import res.AnimRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ExifInfo;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import java.io.File;
import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import event.ImageInfoEvent;

import util.FileUtils;
import util.ScreenUtils;
import android.view.WindowManager;

public class DetailLabelActivity extends BaseGalleryActivity implements View.OnClickListener {
    /**
     * Set once in bindView from the intent; every method after that point reads it without a null
     * check.
     */
    private ImageEntity entity;
    public TextView titleView;

    private TextView labelText;
    public ImageView labelIcon;
    private TextView statusView;

    /**
     * A null or empty label hides the label text and shows the add text and icon; any other label
     * is shown with the edit text and icon. labelText, statusView and labelIcon must already be
     * looked up.
     */
    private void updateLabel() {
        String pwd = this.entity.getLabel();
        if (TextUtils.isEmpty(pwd)) {
            this.labelText.setVisibility(View.GONE);
            this.statusView.setText(StringIds2.label_add);
            this.labelIcon.setImageResource(DrawableRes.ic_label_add);
        } else {
            this.labelText.setVisibility(View.VISIBLE);
            this.labelText.setText(pwd);
            this.statusView.setText(StringIds2.label_edit);
            this.labelIcon.setImageResource(DrawableRes.ic_label_edit);
        }
    }

    /**
     * Runs when setImagePrivate reports back. The label row is redrawn first, then the entity is
     * posted on the default EventBus.
     */
    private void refresh(boolean z) {
        updateLabel();
        EventBus.getDefault().post(ImageInfoEvent.create(this.entity));
    }

    /**
     * The extra key must match the one read in bindView.
     */
    public static void start(BaseActivity baseActivity, ImageEntity folder) {
        Intent intent = new Intent(baseActivity, DetailLabelActivity.class);
        intent.putExtra("group_entity", folder);
        baseActivity.startActivity(intent);
    }

    private void init() {
        // The whole fill sits in one try block, so an exception from any lookup, file read or EXIF
        // parse stops the remaining rows from being filled, and it is only printed.
        try {
            // The modified time is read from the file on disk through File.lastModified, while the
            // taken date comes from the entity itself.
            String pwd = this.entity.getFilePath();
            ((TextView) findViewById(IdRes.detail_name)).setText(FileUtils.getFileName(this.entity.getFilePath()));
            ((TextView) findViewById(IdRes.detail_modify_time)).setText(DateTimeUtils.format(new File(this.entity.getFilePath()).lastModified(), "yyyy-MM-dd HH:mm"));
            ((TextView) findViewById(IdRes.detail_date_taken)).setText(DateTimeUtils.format(this.entity.getDateTaken(), "yyyy-MM-dd HH:mm"));
            // The location row is hidden when the address is null, empty or equal to the marker
            // "unknow_address"; otherwise the entity's display form of the address is shown.
            if (TextUtils.isEmpty(this.entity.getAddress()) || this.entity.getAddress().equals("unknow_address")) {
                findViewById(IdRes.location_layout).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(IdRes.detail_location)).setText(this.entity.getDisplayAddress());
            }
            // The formatted size is upper-cased before display.
            String sizeText = Formatter.formatFileSize(this, this.entity.getFileSize()).toUpperCase();
            ((TextView) findViewById(IdRes.detail_size)).setText(sizeText);
            int width = this.entity.getWidth();
            int height = this.entity.getHeight();
            // Resolution shows megapixels to one decimal place next to the raw dimensions: 4000 ×
            // 3000 gives 12,000,000 / 1,000,000 = 12.0.
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            ((TextView) findViewById(IdRes.detail_resolution)).setText(getString(StringIds2.resolution_format, decimalFormat.format((width * height) / 1000.0f / 1000.0f), width, height));
            // The text is set first either way, but the whole row is hidden when either dimension
            // is 0.
            if (width == 0 || height == 0) {
                findViewById(IdRes.resolution_layout).setVisibility(View.GONE);
            }
            // The label row is filled here too, from the views bindView looked up before calling
            // init.
            updateLabel();
            ((TextView) findViewById(IdRes.detail_path)).setText(this.entity.getFilePath());
            // A duration of 0 hides the duration row; any other value is formatted by
            // DateTimeUtils.formatDuration.
            if (this.entity.getDuration() == 0) {
                findViewById(IdRes.duration_layout).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(IdRes.detail_duration)).setText(DateTimeUtils.formatDuration(this.entity.getDuration()));
            }
            // EXIF is read once from the file path. Each row below shows its value when present
            // and hides its layout otherwise, and the model row is also hidden for an empty
            // string.
            ExifInfo exifInfo = ExifInfo.fromPath(pwd);
            if (!TextUtils.isEmpty(exifInfo.getModel())) {
                ((TextView) findViewById(IdRes.detail_model)).setText(exifInfo.getModel());
            } else {
                findViewById(IdRes.model_layout).setVisibility(View.GONE);
            }
            if (exifInfo.getFocalLength() != null) {
                ((TextView) findViewById(IdRes.detail_focal_length)).setText(exifInfo.getFocalLength());
            } else {
                findViewById(IdRes.focal_length_layout).setVisibility(View.GONE);
            }
            if (exifInfo.getAperture() != null) {
                ((TextView) findViewById(IdRes.detail_aperture)).setText(exifInfo.getAperture());
            } else {
                findViewById(IdRes.aperture_layout).setVisibility(View.GONE);
            }
            if (exifInfo.getIso() != null) {
                ((TextView) findViewById(IdRes.detail_iso)).setText(exifInfo.getIso());
            } else {
                findViewById(IdRes.iso_layout).setVisibility(View.GONE);
            }
            // getWhiteBalance and getFlash are each called twice here: once for the check and once
            // for the text.
            if (exifInfo.getWhiteBalance(this) != null) {
                ((TextView) findViewById(IdRes.detail_white_balance)).setText(exifInfo.getWhiteBalance(this));
            } else {
                findViewById(IdRes.white_balance_layout).setVisibility(View.GONE);
            }
            if (exifInfo.getFlash(this) != null) {
                ((TextView) findViewById(IdRes.detail_flash)).setText(exifInfo.getFlash(this));
            } else {
                findViewById(IdRes.flash_layout).setVisibility(View.GONE);
            }
            if (exifInfo.getExposureTime() != null) {
                ((TextView) findViewById(IdRes.detail_exposure_time)).setText(exifInfo.getExposureTime());
            } else {
                findViewById(IdRes.exposure_time_layout).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle bundle) {
        // no dimming behind this window
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The flag is cleared before the content view is set, and the parent's result still
        // decides whether setup goes on.
        return super.interceptBeforeSetContentView(bundle);
    }

    @Override
    protected void bindView(View view, Bundle bundle) {
        // The enter transition is set first, matching the one finish uses when closing.
        overridePendingTransition(AnimRes.activity_enter, AnimRes.activity_exit);
        this.entity = getIntent().getParcelableExtra("group_entity");
        // A launch without the entity closes the screen at once and skips all view setup.
        if (this.entity == null) {
            finish();
            return;
        }
        findViewById(IdRes.title_back).setOnClickListener(this);
        this.titleView = findViewById(IdRes.title_text);
        this.titleView.setText(StringIds2.details);
        this.labelText = findViewById(IdRes.detail_label);
        this.labelIcon = findViewById(IdRes.detail_label_icon);
        this.statusView = findViewById(IdRes.detail_label_status);
        findViewById(IdRes.detail_label_layout).setOnClickListener(this);
        // init must run after the label views are assigned, because it calls updateLabel, which
        // writes to them.
        init();
        // close on a downward swipe longer than a fifth of the screen height
        this.gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
                // Only the downward distance from the first to the last touch counts: on a
                // 1920-pixel-high screen, 384 pixels or more closes the screen. Both branches
                // report the fling as not consumed.
                if (Math.round(motionEvent2.getRawY() - motionEvent.getRawY()) >= ((double) ScreenUtils.getScreenHeight(DetailLabelActivity.this)) * 0.2d) {
                    DetailLabelActivity.this.finish();
                    return false;
                }
                return false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return StringIds.activity_detail_label;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == IdRes.title_back) {
            AndroidUtil.end(this);
        } else if (view.getId() == IdRes.detail_label_layout) {
            // lock is true only when the entity has no label yet. The entity and that flag go to
            // setImagePrivate, whose callback passes its result to refresh, and the last argument
            // is null.
            boolean lock = TextUtils.isEmpty(this.entity.getLabel());
            setImagePrivate(this.entity, lock, z -> refresh(z), null);
        }
    }

    public GestureDetector gestureDetector;

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Every touch goes to the fling detector before normal dispatch, so a child view that
        // handles the touch does not hide the gesture.
        this.gestureDetector.onTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void finish() {
        // The exit transition is set after super.finish(), so closing animates the same way as
        // opening.
        super.finish();
        overridePendingTransition(AnimRes.activity_enter, AnimRes.activity_exit);
    }
}
