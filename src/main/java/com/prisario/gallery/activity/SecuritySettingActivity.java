/*
 * Shows the lock and privacy settings and keeps every check mark in step with the stored settings.
 * Each click writes a setting through AppPreferences or starts SetPasswordActivity, the
 * fingerprint dialog or the device admin request, then calls refreshState. refreshState reads
 * AppPreferences, FingerprintHelper, ImageOperations and DeviceAdminManager again and redraws the
 * rows, so the screen never keeps its own copy of any setting. Results that arrive later, through
 * onActivityResult or through the PasswordChangeEvent and SecuritySetFinishEvent subscribers, end
 * in the same refreshState call.
 */
package com.prisario.gallery.activity;

import org.greenrobot.eventbus.Subscribe;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.gallery.ui.AppPreferences;
import app.gallery.ui.DeviceAdminManager;
import app.gallery.ui.ImageOperations;
import app.gallery.ui.ViewUtils;
import app.fingerprint.FingerprintHelper;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds2;

import com.prisario.gallery.base.BaseGalleryActivity;

import event.CancelLockEvent;
import event.LockPrivateEvent;
import event.PasswordChangeEvent;
import event.SecuritySetFinishEvent;

import dialogs.DetailDialog;

public class SecuritySettingActivity extends BaseGalleryActivity implements View.OnClickListener {

    /**
     * Each ImageView acts as a check mark or switch through its selected state, which only
     * refreshState sets from stored values.
     */
    private ImageView fingerprintCheck, instantLockCheck, delayedLockCheck, longLockCheck, lockSwitch;
    private ImageView passwordModeCheck, patternModeCheck;
    private TextView lockTypeText;

    @Override
    protected int getLayoutId() {
        return LayoutIds.activitySecuritySetting;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        findViewById(IdRes.backButton).setOnClickListener(this);
        TextView titleText = findViewById(IdRes.titleText);
        titleText.setText(StringIds2.securitySetting);


        findViewById(IdRes.passwordModeLayout).setOnClickListener(this);
        passwordModeCheck = findViewById(IdRes.passwordModeCheck);
        findViewById(IdRes.patternModeLayout).setOnClickListener(this);
        patternModeCheck = findViewById(IdRes.patternModeCheck);
        fingerprintCheck = findViewById(IdRes.fingerprintCheck);
        fingerprintCheck.setOnClickListener(this);
        // Without enrolled fingerprints the row and its divider are hidden. The check view still
        // gets its listener, but it sits inside a gone layout.
        if (!FingerprintHelper.hasEnrolledFingerprints(this)) {
            findViewById(IdRes.fingerprintLayout).setVisibility(View.GONE);
            findViewById(IdRes.fingerprintDivider).setVisibility(View.GONE);
        }
        findViewById(IdRes.instantLockLayout).setOnClickListener(this);
        instantLockCheck = findViewById(IdRes.instantLockCheck);
        findViewById(IdRes.delayedLockLayout).setOnClickListener(this);
        delayedLockCheck = findViewById(IdRes.delayedLockCheck);
        findViewById(IdRes.longLockLayout).setOnClickListener(this);
        longLockCheck = findViewById(IdRes.longLockCheck);
        findViewById(IdRes.securityQuestionLayout).setOnClickListener(this);
        lockTypeText = findViewById(IdRes.securityQuestionText);
        findViewById(IdRes.changePasswordLayout).setOnClickListener(this);
        lockSwitch = findViewById(IdRes.lockSwitch);
        lockSwitch.setOnClickListener(this);
        // This first render must come after every lookup above, because refreshState uses each of
        // these fields.
        refreshState();

    }

    /**
     * Idempotent redraw: it derives every selected state from current storage, so calling it extra
     * times is harmless and every change path ends here.
     */
    private void refreshState() {
        // Lock style 1 selects number password mode; 0 and any unknown value fall back to pattern mode.
        switch (AppPreferences.getInstance().getLockStyle()) {
            case 0:
            default:
                patternModeCheck.setSelected(true);
                passwordModeCheck.setSelected(false);
                break;
            case 1:
                patternModeCheck.setSelected(false);
                passwordModeCheck.setSelected(true);
        }
        fingerprintCheck.setSelected(FingerprintHelper.isFingerprintUnlockEnabled(this));
        // Two flags map onto three exclusive rows. lockWhenLeaveFolder wins whatever
        // lockImmediately holds. Only when it is false does lockImmediately pick delayed (true) or
        // long (false). For example, false and false selects the long row.
        if (AppPreferences.getInstance().isLockWhenLeaveFolder()) {
            instantLockCheck.setSelected(true);
            delayedLockCheck.setSelected(false);
            longLockCheck.setSelected(false);
        } else {
            instantLockCheck.setSelected(false);
            if (AppPreferences.getInstance().isLockImmediately()) {
                delayedLockCheck.setSelected(true);
                longLockCheck.setSelected(false);
            } else {
                delayedLockCheck.setSelected(false);
                longLockCheck.setSelected(true);
            }
        }
        // The security row's label depends on ImageOperations.isPasswordStyle, and the same test
        // picks the title in SetPasswordActivity.
        if (ImageOperations.isPasswordStyle()) {
            lockTypeText.setText(StringIds2.resetSecurityQuestion);
        } else {
            lockTypeText.setText(StringIds2.setSecurityQuestion);
        }
        lockSwitch.setSelected(DeviceAdminManager.getInstance().isAdminActive());
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Taps that come too close together are dropped, so a double tap cannot start a flow
        // twice.
        if (ViewUtils.isFastClick()) return;
        int id = v.getId();
        if (id == IdRes.backButton) {
            onBackPressed();
        } else if (id == IdRes.patternModeLayout) {
            // Pattern mode can only be chosen once a pattern exists. Otherwise the user is sent
            // to set one first, and the style is not changed.
            if (TextUtils.isEmpty(AppPreferences.getInstance().getSafePassword())) {
                SetPasswordActivity.startSetOther(this);
            } else {
                AppPreferences.getInstance().setLockStyle(0);
                refreshState();
            }
        } else if (id == IdRes.passwordModeLayout) {
            // Number password mode is gated the same way on the number password.
            if (TextUtils.isEmpty(AppPreferences.getInstance().getSafeNumberPassword())) {
                SetPasswordActivity.startSetOther(this);
            } else {
                AppPreferences.getInstance().setLockStyle(1);
                refreshState();
            }
        } else if (id == IdRes.fingerprintCheck) {
            if (!FingerprintHelper.isHardwareDetected(this)) {
                DetailDialog.showEnableFingerprintDialog(this);
            } else {
                // The new value is the opposite of what the check mark currently shows, which is
                // the value read at the last refresh.
                AppPreferences.getInstance().setEnableFingerprint(!fingerprintCheck.isSelected());
                refreshState();
            }
        } else if (id == IdRes.instantLockLayout) {
            // Only the folder flag is written. lockImmediately keeps its value, so the delayed or
            // long choice underneath it is left as it was.
            AppPreferences.getInstance().setLockWhenLeaveFolder(true);
            refreshState();
        } else if (id == IdRes.delayedLockLayout) {
            AppPreferences.getInstance().setLockImmediately(true);
            AppPreferences.getInstance().setLockWhenLeaveFolder(false);
            refreshState();
        } else if (id == IdRes.longLockLayout) {
            AppPreferences.getInstance().setLockImmediately(false);
            AppPreferences.getInstance().setLockWhenLeaveFolder(false);
            refreshState();
        } else if (id == IdRes.securityQuestionLayout) {
            SetPasswordActivity.startSecurity(this);
        } else if (id == IdRes.changePasswordLayout) { // change password
            SetPasswordActivity.startChange(this);
        } else if (id == IdRes.lockSwitch) {
            // The target state is fixed before the dialog opens, and the confirm callback acts on
            // that value rather than reading the switch again.
            boolean isOpen = !lockSwitch.isSelected();
            DetailDialog.showToggleLockDialog(this, isOpen, (confirmView) -> toggleLock(isOpen, confirmView));
        }
    }

    /**
     * Enabling goes through the system admin request. Its result arrives later and is shown via
     * onActivityResult. Disabling while admin is already inactive only redraws the switch.
     */
    private void toggleLock(boolean isOpen, View confirmView) {
        try {
            if (isOpen) {
                DeviceAdminManager.getInstance().requestAdmin(this);
            } else if (!DeviceAdminManager.getInstance().isAdminActive()) {
                refreshState();
            } else {
                DeviceAdminManager.getInstance().removeAdmin();
                // The switch is read again 500 ms later instead of at once, so isAdminActive is
                // checked after the removal has had time to apply.
                lockSwitch.postDelayed(this::refreshState, 500);
            }
        } catch (Exception e) {
            // ignore
        }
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
    public void onSecuritySetFinish(SecuritySetFinishEvent event) {
        refreshState();
    }

    @Subscribe
    public void onPasswordChange(PasswordChangeEvent event) {
        refreshState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 2008, when fingerprint hardware is present, fingerprint unlock is turned on
        // whatever the result code is.
        if (requestCode == 2008 && FingerprintHelper.isHardwareDetected(this)) {
            AppPreferences.getInstance().setEnableFingerprint(true);
            refreshState();
        }
        // SetPasswordActivity sets RESULT_OK after a reset, change, set-other or security
        // hand-off, so any of those flows refreshes this screen.
        if (resultCode == RESULT_OK) {
            refreshState();
        }
    }

}
