/*
 * Limits how often pinned album shortcuts are refreshed. Each mode keeps its own last-refresh
 * timestamp, and a refresh reaches ShortcutUtil.refreshPinnedShortcuts only when more than five
 * minutes have passed for that mode and pinning is supported. The support check runs once and is
 * cached, and all of this state lives in a lazily created singleton.
 */
package app.shortcut;

import android.os.SystemClock;

import app.gallery.ui.AppFlags;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;

import java.util.List;

import util.AppContext;

import androidx.core.content.pm.ShortcutManagerCompat;

public class ShortcutThrottle {
    private static ShortcutThrottle instance;

    public static ShortcutThrottle getInstance() {
        if (instance == null) {
            instance = new ShortcutThrottle();
        }
        return instance;
    }

    private boolean checked;
    private boolean supported;

    private long lastUpdateDefault;
    private long lastUpdatePlayMode;
    private long lastUpdateRepeatMode;

    /**
     * Every mode other than playMode and repeatMode shares the default timestamp.
     */
    private long getLastUpdateTime(int mode) {
        if (mode == AppFlags.playMode) {
            return lastUpdatePlayMode;
        } else if (mode == AppFlags.repeatMode) {
            return lastUpdateRepeatMode;
        } else {
            return lastUpdateDefault;
        }
    }

    private void setLastUpdateTime(int mode, long time) {
        if (mode == AppFlags.playMode) {
            lastUpdatePlayMode = time;
        } else if (mode == AppFlags.repeatMode) {
            lastUpdateRepeatMode = time;
        } else {
            lastUpdateDefault = time;
        }
    }

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final long INTERVAL = 5 * 60 * 1000L;

    public boolean isShortcutSupported() {
        if (!checked) {
            supported = ShortcutManagerCompat.isRequestPinShortcutSupported(AppContext.getInstance().getApplication());
            checked = true;
        }
        return supported;
    }

    public void refreshShortcuts(BaseActivity activity, List<GroupEntity> list) {
        refreshShortcutsThrottled(activity, list, AppFlags.pendingAction);
    }

    public void refreshShortcutsThrottled(BaseActivity activity, List<GroupEntity> list, int mode) {
        long currentTime = SystemClock.elapsedRealtime();
        // Timestamps start at 0 and elapsedRealtime counts from boot, so the first call for a mode
        // passes only once the device has been up for more than 300000 ms. The time is stored
        // before refreshing, so a later call within the interval is skipped.
        if (currentTime - getLastUpdateTime(mode) > INTERVAL && isShortcutSupported()) {
            setLastUpdateTime(mode, currentTime);
            ShortcutUtil.refreshPinnedShortcuts(activity, list, mode);
        }
    }
}
