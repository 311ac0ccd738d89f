package ue;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the player's rewind and forward buttons: a press steps once, holding the
 * button keeps stepping every 400 ms, and the step count grows by one every five repeats so a
 * long hold moves faster.
 */
public class GestureTouchListener implements View.OnTouchListener {
    private static final long REPEAT_DELAY = 400L;
    private final StepCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View pressedView;
    private int repeats;

    private final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (pressedView != null) {
                repeats++;
                callback.onTouchStep(pressedView, 1 + repeats / 5);
                handler.postDelayed(this, REPEAT_DELAY);
            }
        }
    };

    public GestureTouchListener(StepCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.setPressed(true);
                pressedView = view;
                repeats = 0;
                callback.onTouchStep(view, 1);
                handler.postDelayed(repeatRunnable, REPEAT_DELAY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.setPressed(false);
                pressedView = null;
                handler.removeCallbacks(repeatRunnable);
                return true;
            default:
                return true;
        }
    }

    public interface StepCallback {
        void onTouchStep(View view, int seekCount);
    }
}
