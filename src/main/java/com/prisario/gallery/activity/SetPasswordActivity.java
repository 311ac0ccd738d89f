/*
 * Sets, changes or verifies the lock password or pattern through a LockView. Which flow runs
 * depends on one boolean extra chosen by the static starters. Verifying flows start in verify mode
 * and listen to CountdownManager. After a successful check, from typed input or a
 * FingerprintSucceeded event, onVerifySuccess moves to set mode, set-other mode or the security
 * question screen. onPasswordSet finishes each set flow and posts PasswordChangeEvent, so other
 * screens redraw.
 */
package com.prisario.gallery.activity;

import org.greenrobot.eventbus.Subscribe;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.fingerprint.FingerprintStatusListener;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.CountdownManager;
import app.gallery.ui.ImageOperations;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds2;

import com.prisario.base.activity.BActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.lock.LockView;
import com.lb.library.AndroidUtil;

import org.greenrobot.eventbus.EventBus;
import event.CancelLockEvent;
import app.event.FingerprintFailed;
import app.event.FingerprintSucceeded;
import event.LockPrivateEvent;
import event.PasswordChangeEvent;

import util.ScreenUtils;
import util.ToastUtils;

public class SetPasswordActivity extends BaseActivity implements FingerprintStatusListener, CountdownManager.Listener {
    private LockView lockView;
    /**
     * Mode flags read from the extras. Each static starter sets exactly one of them, and
     * startFromActivity sets none.
     */
    private boolean isSetOther;
    private boolean isReset;
    private CustomToolbarLayout toolbarLayout;
    private boolean isChange;
    private boolean isSecurity;

    /**
     * Request codes: 1 security, 2 reset, 3 change, 4 set other, 0 first set. Callers use them in
     * onActivityResult.
     */
    public static void startSecurity(BaseActivity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("is_security", true);
        activity.startActivityForResult(intent, 1);
    }

    public static void startReset(BaseActivity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("is_reset", true);
        activity.startActivityForResult(intent, 2);
    }

    public static void startSetOther(BaseActivity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("is_set_other", true);
        activity.startActivityForResult(intent, 4);
    }

    public static void startChange(BaseActivity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("is_change", true);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * With no extra, no mode is entered here, and a finished password leads on to
     * SetSecurityActivity.
     */
    public static void startFromActivity(BActivity activity) {
        activity.startActivityForResult(new Intent(activity, SetPasswordActivity.class), 0);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activitySetPassword;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        isReset = getIntent().getBooleanExtra("is_reset", false);
        isChange = getIntent().getBooleanExtra("is_change", false);
        isSetOther = getIntent().getBooleanExtra("is_set_other", false);
        isSecurity = getIntent().getBooleanExtra("is_security", false);
        toolbarLayout = findViewById(IdRes.toolbarLayout);
        toolbarLayout.setTitleRes(this, StringIds2.setPassword);
        updateTitle();
        lockView = findViewById(IdRes.lockView);
        lockView.setOnVerifyCompleteListener(this);
        // Reset goes straight to set mode, because SetSecurityActivity starts it only after the
        // answer matched. The other flagged modes must verify the current password first.
        if (isReset) {
            lockView.enterSetMode();
        } else if (isChange || isSetOther || isSecurity) {
            lockView.enterVerifyMode();
        }
        // Only the verifying modes listen for the countdown. onVerifySuccess and onDestroy remove
        // the listener again.
        if (isChange || isSetOther || isSecurity) {
            CountdownManager.getInstance().addListener(this);
        }
    }

    /**
     * Title choice example: the security flow with a password style already in place shows "reset
     * security question". A reset with lock style 0 shows the pattern reset title, and a reset
     * with style 1 shows the password reset title.
     */
    private void updateTitle() {
        int titleRes = StringIds2.setPassword;
        if (isSecurity) {
            if (ImageOperations.isPasswordStyle()) {
                titleRes = StringIds2.resetSecurityQuestion;
            } else {
                titleRes = StringIds2.setSecurityQuestion;
            }

        } else if (AppPreferences.getInstance().getLockStyle() != 1) {
            if (isReset) {
                titleRes = StringIds2.resetPatternPassword;
            } else if (isChange) {
                titleRes = StringIds2.changePassword;
            }
        } else {
            if (isReset) {
                titleRes = StringIds2.resetPassword;
            } else if (isChange) {
                titleRes = StringIds2.changePassword;
            }
        }
        toolbarLayout.setTitle(getString(titleRes));
    }

    @Override
    public void onPasswordSet() {
        if (isChange) {
            ToastUtils.show(this, StringIds2.passwordChanged);
        } else {
            ToastUtils.show(this, StringIds2.passwordSaved);
        }
        // Reset, change and set-other return RESULT_OK to their caller. Only the first-set flow
        // continues on to the security question screen.
        if (isReset || isChange || isSetOther) {
            CountdownManager.getInstance().stop();
            setResult(RESULT_OK);
        } else {
            AndroidUtil.start(this, SetSecurityActivity.class);
        }
        // SecuritySettingActivity redraws on this event, and this activity's own subscriber also
        // finishes on it.
        EventBus.getDefault().post(PasswordChangeEvent.create());
        finish();
    }

    @Override
    public void onVerifySuccess() {
        // Once verified, countdown ticks are no longer needed.
        CountdownManager.getInstance().removeListener(this);
        if (isChange) {
            lockView.enterSetMode();
        } else if (isSetOther) {
            lockView.enterSetOtherMode();
        } else if (isSecurity) {
            // The security flow hands off to SetSecurityActivity, in reset mode when a password
            // style exists and as a first set otherwise. It then returns RESULT_OK and closes
            // without showing set mode.
            if (ImageOperations.isPasswordStyle()) {
                SetSecurityActivity.startReset(this);
            } else {
                startActivityForResult(new Intent(this, SetSecurityActivity.class), 0);
            }
            setResult(RESULT_OK);
            finish();
        }
        // The menu is rebuilt after each mode change, and onCreateOptionsMenu keeps it empty.
        invalidateOptionsMenu();
    }

    @Override
    public void onCountdownTick(long second) {
        try {
            if (lockView != null) {
                lockView.updateCountdown(second);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onCountdownFinish() {
        // When the countdown ends, the LockView accepts input again and the shared countdown is
        // stopped.
        lockView.reset();
        CountdownManager.getInstance().stop();
    }

    @Override
    public void finish() {
        // The lock view is released on every finish path, including the ones driven by events.
        if (lockView != null) {
            lockView.release();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // This also covers leaving before verification succeeded, when the listener would still be
        // registered.
        CountdownManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        showLockIfNeeded();
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Subscribe
    public void onPasswordReset(PasswordChangeEvent event) {
        finish();
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared and true is returned, so it is shown with no items.
        menu.clear();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu action only clears the current input.
        if (lockView != null) {
            lockView.clearInput();
        }
        invalidateOptionsMenu();
        return true;

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lockView != null) {
            lockView.setPadLayout(ScreenUtils.isPad(this));
            // Focus is requested in a post, so it runs after the view is laid out. Reset mode
            // skips it.
            if (!isReset) {
                lockView.post(new Runnable() {
                    @Override
                    public void run() {
                        lockView.requestFocusInput();
                    }
                });
            }
        }
    }

    @Subscribe
    public void onFingerprintSuccess(FingerprintSucceeded event) {
        // A fingerprint match is treated exactly like a correct typed entry.
        onVerifySuccess();
    }

    @Subscribe
    public void onFingerprintError(FingerprintFailed event) {
        if (lockView != null) {
            lockView.showError();
        }
    }


}
