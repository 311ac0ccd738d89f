/*
 * Turns a horizontal fling into browser navigation: a swipe left goes forward and a swipe right
 * goes back. This happens only while the side-slip setting is on, and its default comes from
 * AppConfig.
 */
package app.browser.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.browser.ui.WebViewManager;
import app.storage2.ConfigManager;
import com.prisario.browser.activity.MainActivity;
import app.config.AppConfig;
import util.ScreenUtils;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final MainActivity activity;
    private final int screenWidth;
    private int edgeWidth;

    public SwipeGestureListener(MainActivity activity) {
        screenWidth = ScreenUtils.getScreenWidth(activity);
        // One fifteenth of the screen width, so 72 px on a 1080 px screen.
        edgeWidth = (int) (screenWidth / 15f);
        this.activity = activity;
    }

    // 监听fling事件
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (ConfigManager.getInstance().getBoolean("prisario_side_slip_back_forward", AppConfig.getInstance().getDefaults().sideSlipBackForward)) {
            float dy = e2.getY() - e1.getY();
            float dx = e2.getX() - e1.getX();
            // The fling must be mostly horizontal, longer than 100 px and faster than 100 px/s.
            // For example, dx -300, dy 80 and velocityX -900 go forward.
            if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > 100 && Math.abs(velocityX) > 100) {
                if (dx < 0) {//left
                    WebViewManager.getInstance().goForward();
                } else {//right
                    WebViewManager.getInstance().goBack();
                }
            }
        }
        // Returns the superclass result, which is false, so the fling is not marked as consumed.
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
