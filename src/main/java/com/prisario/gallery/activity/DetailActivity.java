/*
 * Shows file details for one or more gallery items passed through BundleUtil under
 * "preview_detail". startDetail stores the list and starts the activity; bindView reads it back
 * and finishes at once if it is null or empty. Otherwise it fills a single-item panel (name,
 * dates, size, resolution, MIME type, path, duration and EXIF fields) or a summary of count and
 * total size for several items. A GestureDetector fed from dispatchTouchEvent closes the screen on
 * a long downward fling, and bindView and finish apply the same transition animations.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.gallery.ui.DateTimeUtils;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ExifInfo;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import res.AnimRes;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import app.util.PathUtils;
import util.ScreenUtils;
import util.BundleUtil;

public class DetailActivity extends BaseGalleryActivity implements View.OnClickListener {
    /**
     * The list goes through BundleUtil rather than the Intent; bindView reads it back with the
     * same key.
     */
    public static void startDetail(BaseActivity activity, List<ImageEntity> images) {
        Intent intent = new Intent(activity, DetailActivity.class);
        BundleUtil.put("preview_detail", images);
        activity.startActivity(intent);
    }

    /**
     * Created in bindView after the details are filled; dispatchTouchEvent passes it every touch
     * event.
     */
    public GestureDetector gestureDetector;
    public TextView titleText;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector only watches: the event still goes to super, so the views keep receiving
        // it.
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Chooses the single or multi layout from the list size and hides each row whose value is
     * missing. Any exception is printed and stops the filling, leaving later rows as laid out.
     */
    private void showDetails(List<ImageEntity> images) {
        try {
            int imageCount = images.size();
            // Because bindView rejects empty lists, this branch always sees exactly one item.
            if (imageCount <= 1) {
                findViewById(IdRes.single_info_layout).setVisibility(View.VISIBLE);
                ImageEntity item = images.get(0);
                String fileSize = Formatter.formatFileSize(this, item.getSize()).toUpperCase();
                String path = item.getPath();
                ((TextView) findViewById(IdRes.detail_name)).setText(PathUtils.getFileName(item.getPath()));
                ((TextView) findViewById(IdRes.detail_modified)).setText(
                        DateTimeUtils.formatWithPattern(new File(item.getPath()).lastModified(), "yyyy-MM-dd HH:mm"));
                ((TextView) findViewById(IdRes.detail_taken)).setText(
                        DateTimeUtils.formatWithPattern(item.getDateTaken(), "yyyy-MM-dd HH:mm"));
                // The location row is hidden when the address is empty or equals the literal
                // "unknow_address".
                if (TextUtils.isEmpty(item.getAddress()) || item.getAddress().equals("unknow_address")) {
                    findViewById(IdRes.location_row).setVisibility(View.GONE);
                } else {
                    ((TextView) findViewById(IdRes.detail_location)).setText(item.getDisplayAddress());
                }
                ((TextView) findViewById(IdRes.detail_size)).setText(fileSize);

                int width = item.getWidth();
                int height = item.getHeight();
                // Resolution is shown in megapixels with one decimal, e.g. 4000 x 3000 gives 12.0.
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                ((TextView) findViewById(IdRes.detail_resolution)).setText(
                        getString(StringIds2.resolution_format,
                        decimalFormat.format(width * height / 1000f / 1000f),
                        width, height));
                // The resolution text is set first, and the row is then hidden when either
                // dimension is 0.
                if (width == 0 || height == 0) {
                    findViewById(IdRes.resolution_row).setVisibility(View.GONE);
                }

                if (TextUtils.isEmpty(item.getMimeType())) {
                    findViewById(IdRes.mime_type_row).setVisibility(View.GONE);
                } else {
                    ((TextView) findViewById(IdRes.detail_mime_type)).setText(item.getMimeType());
                }
                ((TextView) findViewById(IdRes.detail_path)).setText(item.getPath());

                // A duration of 0 hides the duration row.
                if (item.getDuration() == 0L) {
                    findViewById(IdRes.duration_row).setVisibility(View.GONE);
                } else {
                    ((TextView) findViewById(IdRes.detail_duration)).setText(DateTimeUtils.formatDuration(item.getDuration()));
                }

                // EXIF is read from the file path. Each following row is hidden when its value is
                // null, or empty for the device make and model.
                ExifInfo exifInfo = ExifInfo.fromPath(path);
                if (!TextUtils.isEmpty(exifInfo.getMakeAndModel())) {
                    ((TextView) findViewById(IdRes.detail_device)).setText(exifInfo.getMakeAndModel());
                } else {
                    findViewById(IdRes.device_row).setVisibility(View.GONE);
                }

                if (exifInfo.getFocalLengthText() != null) {
                    ((TextView) findViewById(IdRes.detail_focal_length)).setText(exifInfo.getFocalLengthText());
                } else {
                    findViewById(IdRes.focal_length_row).setVisibility(View.GONE);
                }

                if (exifInfo.getFNumber() != null) {
                    ((TextView) findViewById(IdRes.detail_aperture)).setText(exifInfo.getFNumber());
                } else {
                    findViewById(IdRes.aperture_row).setVisibility(View.GONE);
                }

                if (exifInfo.getIsoSpeed() != null) {
                    ((TextView) findViewById(IdRes.detail_iso)).setText(exifInfo.getIsoSpeed());
                } else {
                    findViewById(IdRes.iso_row).setVisibility(View.GONE);
                }

                // White balance and flash texts take the activity as context and are fetched
                // twice, once for the test and once for the text.
                if (exifInfo.getWhiteBalanceText(this) != null) {
                    ((TextView) findViewById(IdRes.detail_white_balance)).setText(exifInfo.getWhiteBalanceText(this));
                } else {
                    findViewById(IdRes.white_balance_row).setVisibility(View.GONE);
                }

                if (exifInfo.getFlashText(this) != null) {
                    ((TextView) findViewById(IdRes.detail_flash)).setText(exifInfo.getFlashText(this));
                } else {
                    findViewById(IdRes.flash_row).setVisibility(View.GONE);
                }

                if (exifInfo.getExposureTimeText() != null) {
                    ((TextView) findViewById(IdRes.detail_exposure_time)).setText(exifInfo.getExposureTimeText());
                } else {
                    findViewById(IdRes.exposure_time_row).setVisibility(View.GONE);
                }
            } else {
                findViewById(IdRes.multi_info_layout).setVisibility(View.VISIBLE);
                // Sizes are summed as a long, e.g. three 2 MB files give 6 MB, then formatted and
                // uppercased like the single-item size.
                long totalSize = 0;
                for (ImageEntity image : images) {
                    totalSize += image.getSize();
                }
                String fileSizeStr = Formatter.formatFileSize(this, totalSize).toUpperCase();

                ((TextView) findViewById(IdRes.multi_count)).setText(getString(StringIds2.items_count, images.size()));
                ((TextView) findViewById(IdRes.multi_size)).setText(fileSizeStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        // Same enter and exit animations as finish, so opening and closing look alike.
        overridePendingTransition(AnimRes.detail_enter, AnimRes.detail_exit);
        findViewById(IdRes.back_button).setOnClickListener(this);
        titleText = findViewById(IdRes.title);
        titleText.setText(StringIds2.details);

        List<ImageEntity> images = (List<ImageEntity>) BundleUtil.get("preview_detail", false);
        // With nothing to show the activity closes before any view or the gesture detector is set
        // up.
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }

        showDetails(images);
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                // Closes only on a downward fling covering at least 20% of the screen height, e.g.
                // 400 px on a 2000 px screen. Returning false leaves the event unconsumed.
                if (Math.round(event2.getRawY() - event1.getRawY()) >= ScreenUtils.getScreenHeight(DetailActivity.this) * 0.2) {
                    finish();
                }
                return false;
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(AnimRes.detail_enter, AnimRes.detail_exit);
    }

    @Override
    protected int getLayoutId() {
        return StringIds.activity_detail;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button closes the screen through AndroidUtil.end.
        if (id == IdRes.back_button) {
            AndroidUtil.end(this);
        }
    }
}
