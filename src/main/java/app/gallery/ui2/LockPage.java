/*
 * Shows the password lock view and unlocks the hosting activity once a password or fingerprint is
 * verified. It listens on three channels: the LockView's verify callbacks, CountdownManager ticks
 * that drive the countdown display, and EventBus events for configuration, fingerprint, password
 * and resume changes. Both the EventBus and countdown registrations are made in attach and undone
 * in onDetach, which also resets the lock view. Every unlock path goes through the activity cast
 * to ItemOperationListener.
 */
package app.gallery.ui2;

import android.content.res.Configuration;
import android.view.ViewGroup;

import app.fingerprint.FingerprintStatusListener;

import app.gallery.ui.AppPreferences;
import app.gallery.ui.CountdownManager;

import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import actionmenu.MenuItem2;

import com.prisario.gallery.activity.SetSecurityActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.view.lock.LockView;
import com.lb.library.AndroidUtil;

import org.greenrobot.eventbus.EventBus;
import event.ConfigChangeEvent;
import app.event.FingerprintFailed;
import app.event.FingerprintSucceeded;
import event.PasswordChangeEvent;
import event.ResumeEvent;

import util.ScreenUtils;
import util.ToastUtils;

import org.greenrobot.eventbus.Subscribe;

import listener.ItemOperationListener;

import java.util.ArrayList;
import java.util.List;

public class LockPage extends BaseAlbumPage implements CountdownManager.Listener, FingerprintStatusListener {
    private LockView lockView;

    public LockPage(BaseGalleryActivity activity) {
        super(activity);
        initLockView();
    }

    private void initLockView() {
        view = activity.getLayoutInflater().inflate(StringIds.layout_lock_page, null);
        lockView = view.findViewById(IdRes.lock_view);
        // The page itself receives the lock view's verify-success and password-set callbacks.
        lockView.setOnVerifyCompleteListener(this);
    }

    public void resetLock() {
        if (lockView != null) {
            lockView.reset();
        }
    }

    @Override
    public void onCountdownTick(long tick) {
        // Exceptions raised while updating the view are caught and only printed, so they never
        // propagate back into CountdownManager.
        try {
            if (lockView != null) {
                lockView.updateCountdown(tick);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attach(ViewGroup container) {
        EventBus.getDefault().register(this);
        // Countdown listener is added on attach and removed on detach.
        CountdownManager.getInstance().addListener(this);
        super.attach(container);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        CountdownManager.getInstance().removeListener(this);
        // Resetting on detach means the lock view starts from a clean state the next time the page
        // is attached.
        resetLock();
        super.onDetach();
    }

    /** The lock view verified the password: the vault opens. */
    @Override
    public void onVerifySuccess() {
        unlock();
    }

    /** A first password was set: go on to the security question. */
    @Override
    public void onPasswordSet() {
        openSecuritySetup();
    }

    public void unlock() {
        ((ItemOperationListener) activity).onUnlock();
    }

    @Override
    public List<MenuItem2> getGroupMenuItems() {
        List<MenuItem2> items = new ArrayList<>();
        // Change password and settings are always listed, and the recycle bin only when trash is
        // not hidden. That gives two items when trash is hidden and three otherwise.
        items.add(MenuItem2.createFromResId(StringIds2.change_password));
        if (!AppPreferences.getInstance().isHideTrash()) {
            items.add(MenuItem2.createFromResId(StringIds2.recycle_bin));
        }
        items.add(MenuItem2.createFromResId(StringIds2.settings));
        return items;
    }

    @Subscribe
    public void onConfigChange(ConfigChangeEvent configChangeEvent) {
        if (lockView != null) {
            // The landscape flag follows the new configuration; any orientation other than
            // landscape, including undefined, counts as not landscape.
            lockView.setLandscape(configChangeEvent.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @Subscribe
    public void onFingerprintError(FingerprintFailed fingerprintErrorEvent) {
        if (lockView != null) {
            lockView.showFingerprintError();
        }
    }

    @Subscribe
    public void onFingerprintSuccess(FingerprintSucceeded fingerprintSuccessEvent) {
        unlock();
    }

    @Subscribe
    public void onPasswordChange(PasswordChangeEvent passwordChangeEvent) {
        ((ItemOperationListener) activity).onUnlock();
    }

    @Subscribe
    public void onResume(ResumeEvent resumeEvent) {
        if (lockView != null) {
            // On resume, the orientation is read directly from the screen rather than taken from
            // an event.
            lockView.setLandscape(ScreenUtils.isLandscape(activity));
        }
    }

    @Override
    public void onCountdownFinish() {
        // The view is told first, and then the singleton CountdownManager itself is stopped, not
        // just this page's listener.
        lockView.onCountdownFinish();
        CountdownManager.getInstance().stop();
    }

    @Override
    public boolean isReady() {
        // The lock page never reports itself ready.
        return false;
    }

    public void openSecuritySetup() {
        // The hint is shown and SetSecurityActivity is started. The unlock is then posted on the
        // lock view to run 500 ms later, after the start call has been issued.
        ToastUtils.show(activity, StringIds2.set_security_tip);
        AndroidUtil.start(activity, SetSecurityActivity.class);
        lockView.postDelayed(new Runnable() {

            public void run() {
                ((ItemOperationListener) activity).onUnlock();
            }
        }, 500L);
    }
}
