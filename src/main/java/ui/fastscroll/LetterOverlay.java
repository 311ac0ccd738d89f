/*
 * Shows the current index letter in a view added to the index bar's parent and later removed by a
 * delayed task on the main-thread executor. attach must succeed once before show, setMessage or
 * hideDelayed have any effect. show cancels a pending hide, and each hideDelayed restarts the
 * timer.
 */
package ui.fastscroll;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import util.MainThreadExecutor;

import app.res.LayoutIds;
import theme.ThemeManager;

public class LetterOverlay {

    private ViewGroup parentView;
    private View popupView;
    private TextView messageView;
    /**
     * Removes the popup only while it is attached; any exception during removal is ignored.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (popupView.getParent() != null) {
                    parentView.removeView(popupView);
                }
            } catch (Exception e) {
            }
        }
    };

    public void hideDelayed(long delay) {
        if (parentView != null && popupView != null) {
            MainThreadExecutor.getInstance().removeCallbacks(hideTask);
            MainThreadExecutor.getInstance().postDelayed(hideTask, delay);
        }
    }

    /**
     * Only the first call with a non-null parent takes effect; the text color is fixed then from
     * the theme, translucent white on dark themes and translucent black otherwise.
     */
    public void attach(Activity activity, ViewParent parent) {
        if (parentView == null && parent != null) {
            parentView = (ViewGroup) parent;
            popupView = View.inflate(activity, LayoutIds.letterOverlay, null);
            messageView = popupView.findViewById(android.R.id.message);
            if (ThemeManager.getInstance().getTheme().isDark()) {
                messageView.setTextColor(0x99ffffff);
            } else {
                messageView.setTextColor(0x99000000);
            }
            messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
    }

    /**
     * Null or empty text is ignored and the previous message stays.
     */
    public void setMessage(String s) {
        if (popupView != null && !TextUtils.isEmpty(s)) {
            messageView.setText(s);
        }
    }

    public void show() {
        if (parentView != null && popupView != null) {
            MainThreadExecutor.getInstance().removeCallbacks(hideTask);
            if (popupView.getParent() == null) {
                parentView.addView(popupView);
            }
        }
    }
}
