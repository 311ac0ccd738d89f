/*
 * Shows a pair of next and previous buttons over a container and reports presses to a
 * FlipListener. Whether the buttons show, and on which side, comes from stored settings with
 * AppConfig defaults, and refresh reads these again. A tap calls the listener once. A long press
 * starts a handler loop that calls it every 300 ms until the touch is lifted or cancelled. The
 * button view is inflated once and reused each time it is shown again.
 */
package browser.webview;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import java.lang.ref.WeakReference;

import util.ViewUtils;

import app.config.AppConfig;
import app.storage2.ConfigManager;

public class QuickFlipController implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    private ViewGroup container;
    private boolean flipEnabled;
    /**
     * Placement code: 2 centres the buttons vertically on the layout's default horizontal side, 3
     * on the end side. Any other value shows nothing.
     */
    private int flipIndex;
    private FlipListener listener;
    /**
     * Inflated lazily and kept after hiding, so listeners are attached only once.
     */
    private View flipView;

    /**
     * Holds the controller weakly so a queued repeat message does not keep it alive. Messages that
     * arrive after the controller is collected are dropped.
     */
    private static class FlipHandler
            extends Handler {
        private final WeakReference<QuickFlipController> owner;

        FlipHandler(QuickFlipController controller) {
            this.owner = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message message) {
            QuickFlipController controller = this.owner.get();
            if (controller != null) {
                // Message 0 means next and 1 means previous. Each handled message posts itself
                // again 300 ms later, and this is what makes a held button repeat.
                if (message.what == 0) {
                    if (controller.listener != null) {
                        controller.listener.onNext();
                    }
                    controller.repeatHandler.sendEmptyMessageDelayed(0, 300);
                    return;

                } else if (message.what == 1) {
                    if (controller.listener != null) {
                        controller.listener.onPrevious();
                    }
                    controller.repeatHandler.sendEmptyMessageDelayed(1, 300);
                }
            }
        }
    }

    /**
     * The default Handler constructor binds it to the looper of the thread that builds the
     * controller.
     */
    @SuppressLint("HandlerLeak")
    public final Handler repeatHandler = new FlipHandler(this);

    public QuickFlipController(ViewGroup parent) {
        this.container = parent;
        // Settings are read here, but nothing is shown until showFlipView or refresh is called.
        loadSettings();
    }

    @SuppressLint("InflateParams")
    private View inflateFlipView() {
        if (this.flipView == null) {
            // Inflated with no parent, so the layout parameters come only from those passed to
            // addView in showFlipView.
            this.flipView = LayoutInflater.from(this.container.getContext()).inflate(FlipLayoutIds.quickFlip, null);

            AppCompatImageView nextView = this.flipView.findViewById(FlipViewIds.nextButton);
            AppCompatImageView previousView = this.flipView.findViewById(FlipViewIds.previousButton);

            ViewUtils.decorate(nextView);
            ViewUtils.decorate(previousView);

            nextView.setOnClickListener(this);
            nextView.setOnLongClickListener(this);
            nextView.setOnTouchListener(this);

            previousView.setOnClickListener(this);
            previousView.setOnLongClickListener(this);
            previousView.setOnTouchListener(this);
        }

        return this.flipView;
    }

    private void loadSettings() {
        this.flipEnabled = ConfigManager.getInstance().getBoolean("prisario_quick_page_flip_enable", AppConfig.getInstance().getConfig().quickPageFlipEnabled);
        this.flipIndex = ConfigManager.getInstance().getInt("prisario_quick_page_flip_index", AppConfig.getInstance().getConfig().quickPageFlipIndex);
    }

    public void showFlipView() {
        // Skips adding when the view is already attached, because adding a view that already has a
        // parent throws.
        if ((this.flipView == null) || (this.flipView.getParent() == null)) {
            if (this.flipIndex == 2) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_VERTICAL;
                this.container.addView(inflateFlipView(), lp);

            } else if (this.flipIndex == 3) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                this.container.addView(inflateFlipView(), lp);
            }
        }
    }

    /**
     * Hides first so a changed placement takes effect: the view is added again with new layout
     * parameters, or stays hidden when the feature is off.
     */
    public void refresh() {
        loadSettings();
        hideFlipView();
        if (this.flipEnabled) {
            showFlipView();
        }
    }


    public void hideFlipView() {
        if ((this.flipView != null) && (this.flipView.getParent() != null)) {
            this.container.removeView(this.flipView);
        }
    }

    public void setListener(FlipListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == FlipViewIds.nextButton) {
            // The first step fires at once and the loop then repeats. Returning true consumes the
            // long press, so no click follows on release.
            repeatHandler.sendEmptyMessage(0);
            return true;
        } else if (v.getId() == FlipViewIds.previousButton) {
            repeatHandler.sendEmptyMessage(1);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == FlipViewIds.nextButton) {
            if (this.listener != null) {
                this.listener.onNext();
            }
        } else if (v.getId() == FlipViewIds.previousButton) {
            if (this.listener != null) {
                this.listener.onPrevious();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning v.onTouchEvent keeps the view's own click and long-click detection working
        // while this listener only watches for release.
        int action = event.getAction();

        // Removing both message kinds stops the loop of whichever button was held.
        if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
            this.repeatHandler.removeMessages(0);
            this.repeatHandler.removeMessages(1);
        }

        return v.onTouchEvent(event);
    }


    /**
     * Called once per step, either for a tap or for each repeat tick.
     */
    public static abstract interface FlipListener {
        public abstract void onNext();

        public abstract void onPrevious();
    }
}
