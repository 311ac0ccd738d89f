/*
 * Shows the running seek offset and the target time while the user steps forward or back. Each
 * onStep adds count times the configured step seconds to that direction's total, clears the other
 * direction's total, and shows a target time. A message to the handler then schedules hide 500 ms
 * later, and each new step cancels the pending hide. Hiding and media changes arriving by EventBus
 * both clear the totals.
 */
package video.overlay;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.video.VideoPlayActivity;

import app.music.util.SettingsManager;
import app.music.util.TimeFormatter;
import app.playback.PlaybackController;
import app.resources.ArrayIds;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import selection.ItemHolder;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

public class SeekStepOverlay extends VideoOverlay {

    protected TextView currentTimeText;
    protected TextView stepText;
    /**
     * Posted with a delay by handler and removed on each onStep, so the overlay stays up while
     * steps keep arriving.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private int startPosition;
    private int backSeconds;
    private int forwardSeconds;
    private boolean firstPress = true;

    /**
     * Message 0 schedules hideRunnable 500 ms later on this handler; any other message goes only
     * to the base handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                handler.postDelayed(hideRunnable, 500L);
            }
            super.handleMessage(msg);
        }
    };

    public SeekStepOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    private void resetCounters() {
        startPosition = 0;
        backSeconds = 0;
        forwardSeconds = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered check keeps repeated onResume calls from registering twice, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected Drawable createBackground() {
        return null;
    }

    public void onStep(boolean forward, int count) {
        showAndSetUp();
        handler.removeCallbacks(hideRunnable);
        // startPosition is read fresh on every call, so the target is the current progress plus
        // only this step, while the shown offset is the running total. For example, with a base of
        // 10 s, count 1 and progress 30000 ms, a forward step shows +10s and a target of 40000 ms,
        // capped at the duration.
        startPosition = PlaybackController.getInstance().getProgress();
        int baseSeconds = activity.getResources().getIntArray(ArrayIds.seekStepSeconds)[SettingsManager.getInstance().getFastForwardTime()];
        if (forward) {
            backSeconds = 0;
            int step = count * baseSeconds;
            forwardSeconds += step;
            stepText.setText("+" + forwardSeconds + "s");
            long target = Math.min(startPosition + step * 1000L, PlaybackController.getInstance().getCurrentMusic().getDuration());
            currentTimeText.setText(TimeFormatter.formatShortDuration(target));
        } else {
            forwardSeconds = 0;
            int step = count * baseSeconds;
            backSeconds += step;
            stepText.setText("-" + backSeconds + "s");
            // Backward targets are clamped at 0.
            long target = Math.max(0L, startPosition - step * 1000L);
            currentTimeText.setText(TimeFormatter.formatShortDuration(target));
        }
        handler.sendEmptyMessage(0);
    }

    @Override
    public void showAndSetUp() {
        super.showAndSetUp();
    }

    @Override
    protected View createView() {
        View view = activity.getLayoutInflater().inflate(LayoutRes.overlaySeekStep, null);
        currentTimeText = view.findViewById(ViewIds.seekStepTime);
        stepText = view.findViewById(ViewIds.seekStepOffset);
        return view;
    }

    @Override
    public void hide() {
        resetCounters();
        super.hide();
    }

    @Subscribe
    public void onMediaChanged(ItemHolder holder) {
        resetCounters();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
}
