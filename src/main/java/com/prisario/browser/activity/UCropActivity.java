/*
 * Crops the image named by the input and output Uris in the launching intent. Setup finds the crop
 * views, applies optional settings from intent extras, then loads the image. A spinner shows while
 * the image loads or is being saved. The transform listener ends the loading state when the image
 * is ready. Tapping done crops and saves with the chosen format and quality, returning RESULT_OK
 * with the uri and geometry, or code 96 with the throwable. Every outcome, success or failure,
 * ends the activity.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.prisario.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.crop.view.CropImageView;
import com.prisario.crop.view.GestureCropImageView;
import com.prisario.crop.view.OverlayView;
import com.prisario.crop.view.TransformImageView;
import com.prisario.crop.view.UCropView;

import callback.BitmapCropCallback;
import app.util.StatusBarUtils;
import common.VisibilityUtils;

public class UCropActivity extends WebBaseActivity {
    /**
     * Used when the intent gives no compression format name.
     */
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    private View blockingView;
    /**
     * Starts as true so the spinner shows and the done button stays hidden until the image has
     * loaded.
     */
    private boolean loading = true;
    private Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
    private int compressQuality = 90;
    private ImageView backButton, doneButton, loadingIndicator;
    private UCropView cropView;
    private GestureCropImageView cropImageView;
    private OverlayView overlayView;
    /**
     * Rotate and scale events are ignored.
     */
    private TransformImageView.TransformImageListener transformListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onRotate(float currentAngle) {
        }

        @Override
        public void onScale(float currentScale) {
        }

        @Override
        public void onLoadComplete() {
            // When loading completes, the crop view fades to full opacity over 300 ms and the
            // blocking view stops taking clicks, so touches reach the crop view.
            cropView.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator());
            blockingView.setClickable(false);
            loading = false;
            updateLoadingIndicator();
        }

        @Override
        public void onLoadFailure(Exception e) {
            setErrorResult(e);
            finish();
        }
    };

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onDoneClicked(View v) {
        cropAndSave();
    }

    /**
     * Each value falls back to its default when the extra is absent. An unrecognised format name
     * makes valueOf throw IllegalArgumentException.
     */
    private void applyCropOptions(@NonNull Intent intent) {
        String compressFormatName = intent.getStringExtra("com.prisario.crop.CompressionFormatName");
        Bitmap.CompressFormat compressFormat = null;
        if (!TextUtils.isEmpty(compressFormatName)) compressFormat = Bitmap.CompressFormat.valueOf(compressFormatName);
        this.compressFormat = (compressFormat == null) ? DEFAULT_COMPRESS_FORMAT : compressFormat;
        compressQuality = intent.getIntExtra("com.prisario.crop.CompressionQuality", 90);
        cropImageView.setMaxBitmapSize(intent.getIntExtra("com.prisario.crop.MaxBitmapSize", 0));
        cropImageView.setMaxScaleMultiplier(intent.getFloatExtra("com.prisario.crop.MaxScaleMultiplier", 10.0F));
        cropImageView.setImageToWrapCropBoundsAnimDuration(intent.getIntExtra("com.prisario.crop.ImageToCropBoundsAnimDuration", 500));
        overlayView.setFreestyleCropEnabled(intent.getBooleanExtra("com.prisario.crop.FreeStyleCrop", false));
        overlayView.setDimmedColor(Integer.MIN_VALUE);
        overlayView.setCircleDimmedLayer(intent.getBooleanExtra("com.prisario.crop.CircleDimmedLayer", false));
        overlayView.setShowCropFrame(intent.getBooleanExtra("com.prisario.crop.ShowCropFrame", true));
        overlayView.setCropFrameColor(Color.WHITE);
        overlayView.setCropFrameStrokeWidth(intent.getIntExtra("com.prisario.crop.CropFrameStrokeWidth", getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stroke_width)));
        overlayView.setShowCropGrid(intent.getBooleanExtra("com.prisario.crop.ShowCropGrid", false));
        overlayView.setCropGridRowCount(intent.getIntExtra("com.prisario.crop.CropGridRowCount", 2));
        overlayView.setCropGridColumnCount(intent.getIntExtra("com.prisario.crop.CropGridColumnCount", 2));
        overlayView.setCropGridColor(Color.argb(128, 255, 255, 255));
        overlayView.setCropGridStrokeWidth(intent.getIntExtra("com.prisario.crop.CropGridStrokeWidth", getResources().getDimensionPixelSize(com.prisario.crop.R.dimen.ucrop_default_crop_grid_stroke_width)));
        float aspectRatioX = intent.getFloatExtra("com.prisario.crop.AspectRatioX", -1);
        float aspectRatioY = intent.getFloatExtra("com.prisario.crop.AspectRatioY", -1);
        // With both ratio extras present the target is X divided by Y; for example, 16 and 9 give
        // about 1.78. A NaN result, from 0 and 0, or missing extras (-1) both give 0.
        if (aspectRatioX >= 0 && aspectRatioY >= 0) {
            float targetAspectRatio = aspectRatioX / aspectRatioY;
            cropImageView.setTargetAspectRatio(Float.isNaN(targetAspectRatio) ? 0 : targetAspectRatio);
        } else cropImageView.setTargetAspectRatio(0);
        int maxSizeX = intent.getIntExtra("com.prisario.crop.MaxSizeX", 0);
        int maxSizeY = intent.getIntExtra("com.prisario.crop.MaxSizeY", 0);
        // A maximum result size is set only when both sides are positive.
        if (maxSizeX > 0 && maxSizeY > 0) {
            cropImageView.setMaxResultImageSizeX(maxSizeX);
            cropImageView.setMaxResultImageSizeY(maxSizeY);
        }
    }

    /**
     * The spinner and the done button show opposite to each other. The indicator drawable must be
     * Animatable for the cast to work, and it is started or stopped only when its running state
     * differs from loading.
     */
    private void updateLoadingIndicator() {
        VisibilityUtils.setGone(loadingIndicator, !loading);
        VisibilityUtils.setGone(doneButton, loading);
        Animatable animatable = (Animatable) loadingIndicator.getDrawable();
        if (loading && !animatable.isRunning()) {
            animatable.start();
        } else if (!loading && animatable.isRunning()) {
            animatable.stop();
        }
    }

    /**
     * Options are applied before loading, so they are in place when the image arrives. Both uris
     * are required; otherwise an error result is returned and the activity finishes.
     */
    private void cropImageFromIntent(Intent intent) {
        Uri inputUri = intent.getParcelableExtra("com.prisario.crop.InputUri");
        Uri outputUri = intent.getParcelableExtra("com.prisario.crop.OutputUri");
        applyCropOptions(intent);
        if (inputUri != null && outputUri != null) {
            try {
                cropImageView.setImageUri(inputUri, outputUri);
            } catch (Exception e) {
                setErrorResult(e);
                finish();
            }
        } else {
            setErrorResult(new NullPointerException("inputUri or outputUri is null."));
            finish();
        }
    }

    /**
     * The crop and overlay views must be found here before applyCropOptions configures them.
     * Scaling is enabled and rotation is disabled.
     */
    private void initViews(Intent intent) {
        blockingView = findViewById(R.id.blocking_view);
        backButton = findViewById(R.id.btn_back);
        doneButton = findViewById(R.id.btn_save);
        loadingIndicator = findViewById(R.id.loading_indicator);
        backButton.setOnClickListener(this::onBackClicked);
        doneButton.setOnClickListener(this::onDoneClicked);
        cropView = findViewById(R.id.ucrop);
        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();
        cropImageView.setTransformImageListener(transformListener);
        cropImageView.setScaleEnabled(true);
        cropImageView.setRotateEnabled(false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        StatusBarUtils.fitStatusBar(findViewById(R.id.root_view));
        Intent intent = getIntent();
        initViews(intent);
        cropImageFromIntent(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.i_got_it_res;
    }

    /**
     * Sends the error back as the activity result.
     */
    protected void setErrorResult(@NonNull Throwable throwable) {
        // Uses result code 96, with the throwable stored under the error key.
        setResult(96, new Intent().putExtra("com.prisario.crop.Error", throwable));
    }

    /**
     * Sends the cropped image uri and its geometry back as the activity result.
     */
    protected void setCropResult(@NonNull Uri uri, float resultAspectRatio, int offsetX, int offsetY, int imageWidth, int imageHeight) {
        setResult(RESULT_OK, new Intent().putExtra("com.prisario.crop.OutputUri", uri).putExtra("com.prisario.crop.CropAspectRatio", resultAspectRatio).putExtra("com.prisario.crop.ImageWidth", imageWidth).putExtra("com.prisario.crop.ImageHeight", imageHeight).putExtra("com.prisario.crop.OffsetX", offsetX).putExtra("com.prisario.crop.OffsetY", offsetY));
    }

    /**
     * Sets the loading state again so the user cannot interact while saving. On success, the
     * aspect ratio returned is the view's current target ratio.
     */
    protected void cropAndSave() {
        blockingView.setClickable(true);
        loading = true;
        updateLoadingIndicator();
        cropImageView.cropAndSaveImage(compressFormat, compressQuality, new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(Uri uri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                float resultAspectRatio = cropImageView.getTargetAspectRatio();
                setCropResult(uri, resultAspectRatio, offsetX, offsetY, imageWidth, imageHeight);
                finish();
            }

            @Override
            public void onCropFailure(Throwable t) {
                setErrorResult(t);
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Running animations are cancelled when the screen stops. The field is null if the views
        // were never set up.
        CropImageView cropImageView = this.cropImageView;
        if (cropImageView != null) cropImageView.cancelAllAnimations();
    }
}
