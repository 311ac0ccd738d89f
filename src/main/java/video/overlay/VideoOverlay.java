/*
 * Serves as the base for panels laid over the video player's content FrameLayout. show builds the
 * view through createView, optionally blocks touches and sets a background, then adds it as the
 * topmost child. hide only detaches the view, so the next show reuses it unless canShow asks for a
 * rebuild. executeAsync runs doInBackground on the IO executor and hands the result to onResult on
 * the UI thread, dropping it if the activity has been destroyed at any step.
 */
package video.overlay;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.music.activity.video.VideoPlayActivity;

import app.concurrent.ThreadPools;

import app.util2.DensityUtils;
import util.ViewUtils;
import android.view.Gravity;

public abstract class VideoOverlay {
    protected VideoPlayActivity activity;
    /**
     * Created lazily by show and kept after hide; its parent tells whether the overlay is
     * attached.
     */
    protected View view;

    public VideoOverlay(VideoPlayActivity activity) {
        this.activity = activity;
    }

    public void onResume() {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    protected void onResult(Object payload, Object result) {
    }

    protected void attachView() {
        FrameLayout frameLayout = (FrameLayout) activity.getContentView();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getViewWidth(), getViewHeight());
        layoutParams.gravity = Gravity.CENTER;
        // Adding at index getChildCount places the overlay above every existing child.
        frameLayout.addView(view, frameLayout.getChildCount(), layoutParams);
    }

    public void show() {
        // With the default canShow returning false, the view is built once and reused; a subclass
        // returning true gets a fresh view on each show.
        if (view == null || canShow()) {
            view = createView();
            if (consumesTouch()) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Returning true swallows every touch so it does not reach the views
                        // beneath.
                        return true;
                    }
                });
            }
            // createBackground is called twice, and the drawable from the second call is the one
            // that is set.
            if (createBackground() != null) {
                ViewUtils.setBackground(view, createBackground());
            }
        }

        // Attaches only when detached, so repeated show calls do not add the view twice.
        if (view.getParent() == null) {
            attachView();
        }
    }

    /** show() under the name the overlays override (some add work around it). */
    public void showAndSetUp() {
        show();
    }

    protected abstract View createView();

    public void hide() {
        // Detaching keeps the view for reuse.
        if (isAttached()) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    protected Drawable createBackground() {
        int radius = DensityUtils.dp2px(activity, 4.0F);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // 0x66000000 is black at alpha 0x66, about 40% opaque, with corners rounded by 4dp.
        gradientDrawable.setColor(0x66000000);
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    protected int getViewWidth() {
        // -1 is MATCH_PARENT in both directions.
        return -1;
    }

    protected int getViewHeight() {
        return -1;
    }

    protected boolean consumesTouch() {
        return false;
    }

    public boolean isAttached() {
        return this.view != null && this.view.getParent() != null;
    }

    // The panel names VideoPlayController uses.
    public boolean isShowing() {
        return isAttached();
    }

    public void onStart() {
        onResume();
    }

    public void onStop() {
        onDetach();
    }

    protected boolean canShow() {
        return false;
    }

    protected void startTask() {
        // Runs the background work with a null payload.
        executeAsync(null);
    }

    protected void executeAsync(Object payload) {
        ThreadPools.getIoExecutor().execute(new BackgroundTask(this, payload));
    }

    protected Object doInBackground(Object payload) {
        return null;
    }

    public void onDetach() {
    }

    class BackgroundTask implements Runnable {
        final VideoOverlay overlay;
        final Object input;

        BackgroundTask(VideoOverlay overlay, Object input) {
            this.overlay = overlay;
            this.input = input;
        }

        @Override
        public void run() {
            // isDestroyed is checked before the work, before posting, and again on the UI thread,
            // because the activity can be destroyed between any of these steps.
            if (!this.overlay.activity.isDestroyed()) {
                Object doInBackground = this.overlay.doInBackground(this.input);
                if (!this.overlay.activity.isDestroyed()) {
                    this.overlay.activity.runOnUiThread(new ResultPoster(this, doInBackground));
                }
            }
        }

        class ResultPoster implements Runnable {
            final BackgroundTask task;
            final Object result;

            ResultPoster(BackgroundTask task, Object result) {
                this.task = task;
                this.result = result;
            }

            @Override
            public void run() {
                if (!this.task.overlay.activity.isDestroyed()) {
                    BackgroundTask task = this.task;
                    // onResult receives the original payload together with the result.
                    task.overlay.onResult(task.input, this.result);
                }
            }
        }
    }
}
