/*
 * Adds one overlay ImageView to the window manager and removes it again. The button field is both
 * the view and the flag that says it is shown. show returns early when a button already exists or,
 * on Marshmallow and later, when the overlay permission is missing. Each tap toggles playback and
 * then redraws the icon from the player's new state.
 */
package app.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import util.AppContext;
import util.VersionCheck;
import videoplayer.PlayerManager;

/**
 * The floating control of the gallery player: a small button over other apps (needs the overlay
 * permission) that pauses and resumes the video playing in the background.
 */
public class FloatWindowController {
    private ImageView button;

    public void show() {
        Context context = AppContext.getInstance().getContext();
        // && binds tighter than ||, so the permission check applies only from Marshmallow on.
        if (button != null || VersionCheck.isMarshmallowOrLater() && !Settings.canDrawOverlays(context)) {
            return;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 48 dp converted to pixels, for example 144 px at density 3.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        // From API 26 overlays use TYPE_APPLICATION_OVERLAY, and older versions use TYPE_PHONE.
        // FLAG_NOT_FOCUSABLE leaves key input to the app below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        button = new ImageView(context);
        updateIcon();
        button.setOnClickListener(v -> {
            PlayerManager.getInstance().togglePlay();
            updateIcon();
        });
        windowManager.addView(button, params);
    }

    private void updateIcon() {
        button.setImageResource(PlayerManager.getInstance().isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public void dismiss() {
        if (button != null) {
            Context context = AppContext.getInstance().getContext();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(button);
            button = null;
        }
    }
}
