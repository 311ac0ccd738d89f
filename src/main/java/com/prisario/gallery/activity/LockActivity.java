/*
 * Lock screen that unlocks either through LockView's own verification or through fingerprint
 * events received on EventBus, and shows a shared lockout countdown from CountdownManager. Any
 * successful path posts UnlockPrivateEvent, sets AppFlags.darkTheme and finishes. Going back posts
 * CancelLockEvent instead, and a password change closes the screen. Every finish releases the lock
 * view first.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.lock.LockView;

import org.greenrobot.eventbus.Subscribe;

import event.CancelLockEvent;
import org.greenrobot.eventbus.EventBus;
import app.event.FingerprintFailed;
import app.event.FingerprintSucceeded;
import event.PasswordChangeEvent;
import event.UnlockPrivateEvent;

import app.gallery.ui.AppFlags;
import app.gallery.ui.CountdownManager;

import app.res.IdRes;
import app.resources.LayoutRes;
import app.res.StringIds2;

import util.ScreenUtils;

import app.fingerprint.FingerprintStatusListener;

public class LockActivity extends BaseActivity implements FingerprintStatusListener, CountdownManager.Listener {


    private LockView lockView;

    public static void start(BaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, LockActivity.class);
        baseActivity.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return LayoutRes.activityLock;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        ((CustomToolbarLayout) findViewById(IdRes.toolbar)).setTitleRes(this, StringIds2.lockTitle);
        this.lockView = findViewById(IdRes.lockView);
        this.lockView.setOnVerifyCompleteListener(this);
        // Registers as a countdown listener; onDestroy removes it.
        CountdownManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        CountdownManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }


    @Subscribe
    public void onFingerprintSuccess(FingerprintSucceeded event) {
        onVerifySuccess();
    }

    @Override
    public void onVerifyFailed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lockView != null) {
            // The layout is adjusted for the navigation bar on every resume. The refresh is posted
            // so it runs after the view's pending work in its message queue.
            lockView.updateLayout(ScreenUtils.hasNavigationBar(this));
            lockView.post(this::refreshLockView);
        }
    }

    private void refreshLockView() {
        lockView.refresh();
    }

    @Subscribe
    public void onFingerprintError(FingerprintFailed event) {
        if (lockView != null) {
            lockView.showFingerprintError();
        }
    }

    @Subscribe
    public void onPasswordReset(PasswordChangeEvent event) {
        finish();
    }

    @Override
    public void onVerifySuccess() {
        EventBus.getDefault().post(new UnlockPrivateEvent());
        // Sets the global flag before finishing, and only on successful unlock.
        AppFlags.darkTheme = true;
        finish();
    }

    @Override
    public void onBackPressed() {
        // Tells listeners the unlock was abandoned before the default back handling closes the
        // screen.
        EventBus.getDefault().post(new CancelLockEvent());
        super.onBackPressed();
    }

    @Override
    public void onCountdownTick(long millisUntilFinished) {
        // Any exception from the countdown update is swallowed, so a tick never propagates an
        // error.
        try {
            if (lockView != null) {
                lockView.updateCountdown(millisUntilFinished);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void finish() {
        // Every exit path comes through here, including success, password reset and back, so the
        // view is released exactly where the screen closes.
        if (lockView != null) {
            lockView.release();
        }
        super.finish();
    }

    @Override
    public void onCountdownFinish() {
        // Unlike onCountdownTick, this has no null check. It assumes bindView has run.
        lockView.onCountdownFinished();
        // Tells the view first, then stops the shared countdown.
        CountdownManager.getInstance().stop();
    }
}
