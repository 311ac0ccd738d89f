/*
 * Overlay that plays a capture animation over the video and saves the captured frame.
 * showScreenshot attaches the panel, starts a background PNG save with a media-scan broadcast and
 * a toast, and adds an image of the frame that shrinks, fades and slides down. When the animation
 * ends, the image is removed. The panel is detached a second later unless a newer capture started
 * meanwhile, which the capture counter tracks.
 */
package app.gallery.videopanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prisario.gallery.activity.VideoPlayActivity;

import app.concurrent.MainTaskHandler;
import app.concurrent.ThreadPools;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import videoplayer.VideoLayoutHelper;

import app.util.DateFormatter;
import app.util2.DensityUtils;
import util.FileUtils;
import util.IoUtils;
import util.Logger;
import util.ScreenUtils;
import util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class ScreenshotOverlay extends BasePanel {
    private FrameLayout container;
    /**
     * The frame currently being shown; it is cleared on every detach.
     */
    private android.graphics.Bitmap screenshot;
    // Incremented for each capture shown, so a detach scheduled by an earlier capture is skipped.
    private int captureCount;

    public ScreenshotOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    protected View createView() {
        View root = activity.getLayoutInflater().inflate(StringIds.layout_capture_overlay, null);
        container = root.findViewById(IdRes.capture_container);
        return root;
    }

    public void show() {
        super.show();
    }

    @Override
    public void detach() {
        super.detach();
        // The bitmap reference is dropped after every removal, including the delayed one after an
        // animation.
        screenshot = null;
    }

    /**
     * 显示截图动画。
     */
    public void showScreenshot(android.graphics.Bitmap screenshot) {
        // A null frame only shows the failure toast and leaves the counter and the panel
        // untouched.
        if (screenshot == null) {
            ToastUtils.showToast(activity, StringIds2.capture_failed);
            return;
        }
        captureCount++;
        show();
        this.screenshot = screenshot;
        // The save runs on the IO executor while the animation starts straight away on this
        // thread.
        saveScreenshot(screenshot);
        animateScreenshot();
    }

    /**
     * 播放缩小消失的动画。
     */
    private void animateScreenshot() {
        ImageView captureView = new ImageView(activity);
        // The image is sized to the video's displayed size under the current scale mode, so it
        // starts over the frame.
        float[] size = VideoLayoutHelper.computeVideoSize(activity, activity.getScaleMode());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) size[0], (int) size[1]);
        lp.gravity = Gravity.CENTER;
        captureView.setLayoutParams(lp);
        captureView.setScaleType(ImageView.ScaleType.FIT_XY);
        captureView.setImageBitmap(screenshot);
        container.addView(captureView);

        AnimatorSet animatorSet = new AnimatorSet();
        // Slides down by half the screen height minus 120dp. For example, a 2000 px screen at
        // density 3 gives 1000 - 360 = 640 px.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(captureView, "translationY", 0,
                ScreenUtils.getScreenHeight(activity) / 2 - DensityUtils.dpToPx(activity, 120));
        ObjectAnimator alpha = ObjectAnimator.ofFloat(captureView, "alpha", 1.0f, 0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(captureView, "scaleX", 1.0f, 0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(captureView, "scaleY", 1.0f, 0);
        animatorSet.setDuration(700);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        // All four animations run together for 700 ms and speed up towards the end.
        animatorSet.playTogether(alpha, scaleX, scaleY, translationY);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Each animation removes only its own image, so overlapping captures each clean up
                // their own view.
                container.removeView(captureView);
                scheduleDetach();
                super.onAnimationEnd(animation);
            }
        });
        animatorSet.start();
    }

    /**
     * 延迟移除当前面板。
     */
    private void scheduleDetach() {
        final int captureId = captureCount;
        MainTaskHandler.postDelayed("detachFromWindow", new Runnable() {
            @Override
            public void run() {
                // Only the latest capture's callback detaches. For example, capture 1 ends and
                // schedules with id 1, then capture 2 raises the count to 2, so the first callback
                // skips and the panel stays up for capture 2.
                if (captureId == captureCount) {
                    detach();
                }
            }
        }, 1000);
    }

    @Override
    protected Drawable createBackground() {
        // This panel gets null as its background, even though the base show still applies one
        // because shouldShowBackground is true.
        return null;
    }

    @Override
    protected boolean shouldBlockTouch() {
        return super.shouldBlockTouch();
    }

    /**
     * 将截图保存到本地并发出媒体扫描广播。
     */
    private void saveScreenshot(final android.graphics.Bitmap bitmap) {
        // The message text is read on the calling thread before the work moves to the IO executor.
        final String message = activity.getString(StringIds2.capture_saved_to);
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                try {
                    // The name has millisecond precision, so two captures in the same second map to
                    // different paths.
                    long now = System.currentTimeMillis();
                    // The millisecond part is zero-padded to three digits; for example, 7 ms gives
                    // -007 before .png.
                    String fileName = DateFormatter.format(now, "yyyy-MM-dd_HH-mm-ss")
                            + String.format(Locale.US, "-%03d", now % 1000) + ".png";
                    final String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/DCIM/Screenshots/" + fileName;
                    FileUtils.createFile(path, true);
                    fos = new FileOutputStream(path);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    // Asks the media scanner to add the new PNG to the media store so that other
                    // apps can see it.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(path));
                    intent.setData(uri);
                    activity.sendBroadcast(intent);
                    // The toast with the path is scheduled after the file is written.
                    MainTaskHandler.postDelayed("toast", new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(activity, message + path);
                        }
                    }, 300);
                } catch (Exception e) {
                    Logger.error("CaptureOverlay", e);
                    ToastUtils.showToast(activity, StringIds2.save_failed);
                } finally {
                    // The stream is closed whether or not writing succeeded.
                    IoUtils.closeQuietly(fos);
                }
            }
        });
    }
}
