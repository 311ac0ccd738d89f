/*
 * Presents a video screenshot that has just been taken. showScreenshot attaches the overlay and
 * starts writing the bitmap as a PNG under DCIM/Screenshots on the IO executor. At the same time
 * it plays an animation in which a copy of the image shrinks, fades and slides downward. When the
 * animation ends, the image view is removed and the overlay is hidden after a further delay; hide
 * also drops the bitmap reference. Saving and animating run independently, so a slow or failed
 * write does not hold up the animation.
 */
package video.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prisario.music.activity.video.VideoPlayActivity;

import java.io.FileOutputStream;

import app.music.util.SeekBarThemer;
import app.music.util.EditTextUtil;

import util.AppContext;
import app.util.DateFormatter;
import app.util2.DensityUtils;
import util.FileUtils;
import util.IoUtils;
import util.Logger;
import util.ScreenUtils;
import util.ToastUtils;

import app.concurrent.MainTaskHandler;
import app.concurrent.ThreadPools;

import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ViewIds;

public class CaptureOverlay extends VideoOverlay {
    /**
     * Held only between showScreenshot and hide, for the animated image view.
     */
    private Bitmap screenshot;
    /**
     * Filled by createView, so it is null until show has run once.
     */
    private FrameLayout overlayContainer;

    public CaptureOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    /**
     * These static accessors let the anonymous animator listener reach the container and the
     * delayed hide.
     */
    static FrameLayout getContainer(CaptureOverlay overlay) {
        return overlay.overlayContainer;
    }

    static void finishCapture(CaptureOverlay overlay) {
        overlay.scheduleDetach();
    }

    private void animateCapture() {
        final ImageView screenshotView = new ImageView(activity);
        // The image view takes the video's displayed size for the current display mode, width at
        // index 0 and height at index 1, so the copy lines up with the picture before it moves.
        float[] size = SeekBarThemer.getVideoSize(this.activity, activity.getDisplayMode());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) size[0], (int) size[1]);
        layoutParams.gravity = Gravity.CENTER;
        screenshotView.setLayoutParams(layoutParams);
        screenshotView.setScaleType(ImageView.ScaleType.FIT_XY);
        screenshotView.setImageBitmap(screenshot);
        overlayContainer.addView(screenshotView);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(screenshotView, "alpha", 1.0f, 0.0f);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(screenshotView, "scaleX", 1.0f, 0.0f);
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(screenshotView, "scaleY", 1.0f, 0.0f);
        // Moves down by half the screen height minus 120dp; on a 2000px screen at density 3 that
        // is 1000 - 360 = 640px.
        ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(screenshotView, "translationY", 0.0f, ScreenUtils.getScreenHeight(this.activity) / 2 - DensityUtils.dp2px(this.activity, 120.0f));
        animatorSet.setDuration(700L);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.playTogether(objectAnimator1, objectAnimator2, objectAnimator3, objectAnimator4);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            // The image view is removed when the animation finishes so it does not stay behind;
            // the hide follows later.
            public void onAnimationEnd(Animator animator) {
                CaptureOverlay.getContainer(CaptureOverlay.this).removeView(screenshotView);
                CaptureOverlay.finishCapture(CaptureOverlay.this);
                super.onAnimationEnd(animator);
            }
        });
        animatorSet.start();
    }

    private void scheduleDetach() {
        // Registered under the key "detachFromWindow" with a delay of 1000, after which hide runs
        // on the overlay.
        MainTaskHandler.replaceDelayed("detachFromWindow", new Runnable() {
            public void run() {
                CaptureOverlay.this.hide();
            }
        }, 1000);
    }

    private void saveScreenshot(final Bitmap screenshot) {

        // The message string is read on the calling thread before the work moves to the IO
        // executor.
        final String message = this.activity.getString(StringRes.capture_saved_path);
        ThreadPools.getIoExecutor().execute(new Runnable() {
            public void run() {
                FileOutputStream fos = null;
                try {
                    // The name comes from the current time to the millisecond, so two captures in
                    // the same second write different files.
                    String currentTime = DateFormatter.format(System.currentTimeMillis(), "yyyy-MM-dd_HH-mm-ss-SSS") + ".png";
                    // Files go to DCIM/Screenshots under the external storage root.
                    final String sToSave = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Screenshots/" + currentTime;
                    String sPath = sToSave;
                    FileUtils.ensureFile(sPath, true);
                    fos = new FileOutputStream(sPath);
                    // The quality argument is ignored for PNG, since the format is lossless.
                    screenshot.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    EditTextUtil.scanMediaFile(AppContext.getInstance().getApplication(), sPath);
                    // The toast is posted only after the write succeeds.
                    MainTaskHandler.replaceDelayed("toast", new Runnable() {
                        public void run() {
                            ToastUtils.showMessage(CaptureOverlay.this.activity, message + sToSave);
                        }
                    }, 300);
                } catch (Exception e) {
                    // A failure in naming, creating, writing or scanning is logged and reported
                    // with the capture_save_failed message.
                    Logger.error("CaptureOverlay", e);
                    ToastUtils.showMessageRes(CaptureOverlay.this.activity, StringRes.capture_save_failed);
                } finally {
                    // The stream is closed whether the write succeeded or failed.
                    IoUtils.closeQuietly(fos);
                }
            }
        });
    }

    public void showScreenshot(Bitmap screenshot) {
        // A null bitmap shows only the capture_failed message, and the overlay is not shown.
        if (screenshot == null) {
            ToastUtils.showMessageRes(this.activity, StringRes.capture_failed);
            return;
        }

        // show must come before animateCapture because it creates overlayContainer.
        show();
        this.screenshot = screenshot;
        saveScreenshot(screenshot);
        animateCapture();
    }

    @Override
    public void show() {
        super.show();
    }

    protected View createView() {
        View view = activity.getLayoutInflater().inflate(LayoutRes.overlay_capture, null);
        overlayContainer = view.findViewById(ViewIds.capture_container);
        return view;
    }

    @Override
    public void hide() {
        super.hide();
        // Drops the bitmap so it is not kept past the capture.
        this.screenshot = null;
    }

    protected Drawable createBackground() {
        // No background, so the overlay adds no dark backdrop over the video.
        return null;
    }

    @Override
    protected boolean consumesTouch() {
        // Keeps the base behaviour of not consuming touches, so the video below still gets them.
        return super.consumesTouch();
    }
}
