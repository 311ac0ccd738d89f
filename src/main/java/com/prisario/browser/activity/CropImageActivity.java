/*
 * Runs an image-crop screen. initViews reads the source image and crop options from the launching
 * intent, builds the toolbar menu from those options and starts loading the image into
 * CropImageView. The view reports back through two listeners, attached in onStart and cleared in
 * onStop. A finished load applies any preset crop rectangle and rotation, or ends with the error;
 * a finished crop ends with its result. Results go back through finishWithResult or
 * cancelAndFinish; finishWithResult attaches source and output URIs, crop geometry and sample size
 * under CROP_IMAGE_EXTRA_RESULT.
 */
package com.prisario.browser.activity;

import com.prisario.browser.R;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.browser.util.BrowserUtils2;

import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.util.crop.CropImage;
import com.prisario.browser.util.crop.CropImageOptions;
import com.prisario.browser.util.crop.CropImageView;
import com.lb.library.AndroidUtil;

import util.ToastUtils;

import app.ads2.ActionDialogs;

import theme.ThemeManager;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CropImageActivity extends WebBaseActivity implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener, Toolbar.OnMenuItemClickListener {

  /** The crop image view widget used in the activity */
  private CropImageView cropView;

    /** Options for image crop UI */
    private CropImageOptions cropOptions;

    /** Output URI passed in the intent extras, if any */
    private Uri outputUri;

    private Toolbar toolbar;

    /**
     * Tints the crop menu icons with the current toolbar tint.
     */
    private void updateMenuIcons() {
        // Each icon is rebuilt from its vector resource and tinted with the current toolbar tint,
        // so calling this again after a theme change recolours the menu. The rotate and flip items
        // are skipped when setupMenuItems has removed them and findItem returns null.
        Menu menu = toolbar.getMenu();
        MenuItem mRotate = menu.findItem(R.id.ic_rotate_right_24);
        VectorDrawableCompat ic_rotate_rightIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_rotate_right_24_ui, getTheme());
        if (ic_rotate_rightIcon != null && mRotate != null) {
            ic_rotate_rightIcon.setTint(ThemeManager.getInstance().getToolbarTint());
            mRotate.setIcon(ic_rotate_rightIcon);
        }
        MenuItem mFilp = menu.findItem(R.id.ic_flip_24);
        VectorDrawableCompat ic_flipIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_left_right_ui, getTheme());
        if (ic_flipIcon != null && mFilp != null) {
            ic_flipIcon.setTint(ThemeManager.getInstance().getToolbarTint());
            mFilp.setIcon(ic_flipIcon);
        }
        MenuItem mCrop = menu.findItem(R.id.ic_crop_done_24);
        VectorDrawableCompat ic_doneIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_done_ui, getTheme());
        if (ic_doneIcon != null) {
            ic_doneIcon.setTint(ThemeManager.getInstance().getToolbarTint());
            mCrop.setIcon(ic_doneIcon);
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // The crop view's result is passed straight through; a non-null error makes
        // finishWithResult report code 204 instead of RESULT_OK.
        finishWithResult(result.getUri(), result.getError(), result.getSampleSize());
    }

    @Override
    protected void initViews(final Bundle savedInstanceState) {
        ActionDialogs.setSkipAd(true);
        cropView = findViewById(R.id.cropImageView);

        Uri source;
        // In this branch the "output" extra is optional. In the other branch the bundle must be
        // present.
        if (getIntent().getData() != null) {
            // With a data URI the crop uses default CropImageOptions. In the bundle branch
            // outputUri is never set, so createOutputUri later builds a timestamped file in
            // cropOptions.outputDirectory.
            source = getIntent().getData();
            cropOptions = new CropImageOptions();
            outputUri = getIntent().getParcelableExtra("output");
        } else {
            Bundle bundle = getIntent().getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE");
            source = bundle.getParcelable("CROP_IMAGE_EXTRA_SOURCE");
            cropOptions = bundle.getParcelable("CROP_IMAGE_EXTRA_OPTIONS");
        }

        toolbar = findViewById(R.id.mToolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 加载裁剪菜单，并按选项移除不需要的菜单项
        toolbar.inflateMenu(R.menu.menu_crop_image_main);
        // setupMenuItems reads cropOptions, which both branches above have assigned by this point.
        setupMenuItems(toolbar.getMenu());
        toolbar.setOnMenuItemClickListener(this);

        // Load the source image unless the activity is being restored.
        if (savedInstanceState == null && source != null && !source.equals(Uri.EMPTY)) {
            // Loading does not finish here; onSetImageUriComplete receives the outcome, and only
            // while the listener set in onStart is attached.
            cropView.setImageUriAsync(source);
        }
    }

    @Override
    public void setStatusBarColor(int paramInt) {
    }

    @Override
    public void applyWindowStyle() {
        super.applyWindowStyle();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        // Icons are retinted after the toolbar theme is applied, so they take the current
        // ThemeManager toolbar tint.
        updateMenuIcons();
    }

    /**
     * Removes the rotate and flip items when the options disable them and applies
     * the custom title and icon of the save item, if set.
     */
    public void setupMenuItems(Menu menu) {
        if (!cropOptions.showRotate) {
            menu.removeItem(R.id.ic_rotate_right_24);
        }
        if (!cropOptions.showFlip) {
            menu.removeItem(R.id.ic_flip_24);
        }

        if (cropOptions.saveTitle != null) {
            menu.findItem(R.id.ic_crop_done_24).setTitle(cropOptions.saveTitle);
        }

  // A save icon resource that fails to load is ignored, and the menu keeps its default icon.
  try {
    if (cropOptions.saveIconRes != 0) {
      Drawable icon = ContextCompat.getDrawable(this, cropOptions.saveIconRes);
      menu.findItem(R.id.ic_crop_done_24).setIcon(icon);
    }
  } catch (Exception ignored) {
  }
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        if (error == null) {
            // A preset crop rectangle and rotation are applied only once the image has loaded.
            // Rotation values above -1, for example 0 or 90, are applied; -1 and below leave the
            // loaded orientation.
            if (cropOptions.cropRect != null) {
                cropView.setCropRect(cropOptions.cropRect);
            }
            if (cropOptions.rotation > -1) {
                cropView.setRotatedDegrees(cropOptions.rotation);
            }
        } else {
            // A failed load ends the activity with the error and a sample size of 1, so the caller
            // receives result code 204.
            finishWithResult(null, error, 1);
        }
    }

    protected void saveCrop() {
        // skipCropping ends with success and a null output URI without cropping; buildResultIntent
        // still attaches the current crop geometry.
        if (cropOptions.skipCropping) {
            finishWithResult(null, null, 1);
        } else if (BrowserUtils2.getAvailableStorageSize() <= 50 * 1000 * 1000) {
            ToastUtils.showMessage(this, R.string.insufficient_storage_space);
        } else {
            Uri outputUri = createOutputUri();
            // The cropped image's outcome comes back through onCropImageComplete, which then calls
            // finishWithResult.
            cropView.saveCroppedImage(
                    outputUri,
                    cropOptions.outputFormat,
                    cropOptions.outputQuality,
                    cropOptions.reqWidth,
                    cropOptions.reqHeight,
                    cropOptions.requestSizeOptions);
        }
    }

    protected Uri createOutputUri() {
        if (outputUri != null) {
            return outputUri;
        } else {
            // The extension follows outputFormat: JPEG gives .jpg, PNG gives .png, and any other
            // format gives .webp.
            String extension = cropOptions.outputFormat == Bitmap.CompressFormat.JPEG ? ".jpg" : cropOptions.outputFormat == Bitmap.CompressFormat.PNG ? ".png" : ".webp";
            // The name comes from the current time: the quoted IMG is kept literally, so a save at
            // 14:05:09 gives a name ending in _140509 followed by the extension.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
            String format = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            File file = new File(cropOptions.outputDirectory, format + extension);
            return Uri.fromFile(file);
        }
    }

    protected Intent buildResultIntent(Uri uri, Exception error, int sampleSize) {
        CropImage.ActivityResult result =
                new CropImage.ActivityResult(
                        cropView.getImageUri(),
                        uri,
                        error,
                        cropView.getCropPoints(),
                        cropView.getCropRect(),
                        cropView.getRotatedDegrees(),
                        cropView.getWholeImageRect(),
                        sampleSize);
        Intent intent = new Intent();
        // The launching intent's extras are copied into the result first, so the caller gets back
        // what it sent plus CROP_IMAGE_EXTRA_RESULT.
        intent.putExtras(getIntent());
        intent.putExtra("CROP_IMAGE_EXTRA_RESULT", result);
        return intent;
    }

    protected void finishWithResult(Uri uri, Exception error, int sampleSize) {
        Intent intent = buildResultIntent(uri, error, sampleSize);
        // Any non-null error turns the result code into 204, and AndroidUtil.end then closes the
        // activity.
        setResult(error == null ? RESULT_OK : 204, intent);
        AndroidUtil.end(this);
    }

    protected void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        AndroidUtil.end(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelAndFinish();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every menu click returns true, including ids that match none of the branches; each
        // rotate press turns the image by cropOptions.rotateDegrees.
        int id = item.getItemId();
        if (id == R.id.ic_crop_done_24) {
            saveCrop();
        } else if (id == R.id.ic_rotate_right_24) {
            cropView.rotateImage(cropOptions.rotateDegrees);
        } else if (id == R.id.ic_flip_24) {
            cropView.flipImage();
        } else if (id == android.R.id.home) {
            cancelAndFinish();
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are attached only while the activity is started and cleared in onStop, so load
        // or crop outcomes that arrive while it is stopped are not delivered to this activity.
        if (cropView != null) {
            cropView.setOnSetImageUriCompleteListener(this);
            cropView.setOnCropImageCompleteListener(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (cropView != null) {
            cropView.setOnSetImageUriCompleteListener(null);
            cropView.setOnCropImageCompleteListener(null);
        }
    }
}
