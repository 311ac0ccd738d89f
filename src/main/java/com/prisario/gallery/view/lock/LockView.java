/*
 * Lock screen that either checks an entry against the stored secret or records a new secret by
 * asking for it twice. The entry is typed as digits when style is 1 and drawn as a pattern
 * otherwise. The view inflates a portrait or landscape layout and reads the stored flags. It is
 * the completion callback of both the pattern view and the digit keypad, so every entry ends in
 * onComplete. lockState, recomputed on each inflation, selects checking (1) or setting (0); the
 * mode methods change resetMode, toggledStyle or lockEnabled and then re-inflate. Failed checks
 * are counted in SecurityPrefs, and the fifth one restarts CountdownManager.
 */
package com.prisario.gallery.view.lock;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.gallery.activity.SetSecurityActivity;

import app.gallery.ui.AppPreferences;
import app.gallery.ui.CountdownManager;
import app.gallery.ui.ImageOperations;

import security.SecurityPrefs;

import app.fingerprint.FingerprintHelper;
import fingerprint.LockCallback;
import app.fingerprint.FingerprintStatusListener;

import locale.LocaleUtils;

import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import theme.ThemeManager;

import util.ScreenUtils;

public class LockView extends LinearLayout implements View.OnClickListener, LockCallback,
        Animation.AnimationListener {
    /**
     * Created lazily by startFingerprint and reused after that.
     */
    private FingerprintHelper lockHelper;
    private String firstPassword; // 第一次输入的密码；
    private String expectedPassword;

    private TextView headerView;
    private TextView messageText;
    private ImageView styleIcon;
    private ImageView lockIcon;
    private View switchButton;
    private TextView tipTitle;
    private TextView tipText;
    private View securityButton;

    private PatternLockView patternView;
    private View numberPadContainer;
    private NumberPwdView pwdDots;
    private NumberLockView numberKeypad;

    private TranslateAnimation shakeAnimation;
    private FingerprintStatusListener verifyCompleteListener;
    private int style; // 样式
    /**
     * 1 means check the stored secret and 0 means set a new one; inflateViews sets it.
     */
    private int lockState; // 是否在锁定屏幕
    /**
     * Mirrors the stored failure count; at 5 or more, onInputStart leaves the message as it is.
     */
    private int errorCount;

    private boolean numberEnabled;
    private boolean patternEnabled; // 密码是否设置
    private boolean toggledStyle; // 是否切换了样式
    private boolean resetMode; // 用户是否是重设密码
    private boolean lockEnabled; // 是否进行锁屏

    private final int numberSetHintRes = StringRes.lock_number_set_hint;
    private final int numberVerifyHintRes = StringRes.lock_number_verify_hint;
    private final int passwordConfirmRes = StringRes.lock_number_confirm_hint;
    private final int numberMismatchRes = StringRes.lock_number_mismatch;

    public LockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        style = AppPreferences.getInstance().getLockStyle();
        errorCount = SecurityPrefs.getInstance().getKeyErrorCount();
        setupLayout();
        initShakeAnimation();
    }

    private void refreshState() {
        headerView.setVisibility(View.GONE);
        if (style == 1) {
            // expectedPassword is reloaded on every refresh, so a secret saved by onComplete is
            // used for the next check.
            expectedPassword = AppPreferences.getInstance().getSafeNumberPassword();
            // The checking text also shows when lockEnabled is set, even if lockState is 0.
            messageText.setText(lockEnabled || lockState == 1 ? numberVerifyHintRes : numberSetHintRes);
            patternView.setVisibility(View.INVISIBLE);
            numberPadContainer.setVisibility(View.VISIBLE);
            pwdDots.setVisibility(View.VISIBLE);
            styleIcon.setImageResource(DrawableRes.ic_lock_switch_number);
            tipTitle.setText(StringRes.lock_switch_text_number);
            tipText.setText(StringRes.lock_security_text_number);
        } else {
            expectedPassword = AppPreferences.getInstance().getSafePassword();
            messageText.setText(lockEnabled || lockState == 1 ? StringRes.lock_pattern_verify_hint : StringRes.lock_pattern_set_hint);
            patternView.setVisibility(View.VISIBLE);
            numberPadContainer.setVisibility(View.INVISIBLE);
            pwdDots.setVisibility(View.GONE);
            styleIcon.setImageResource(DrawableRes.ic_lock_switch_pattern);
            tipTitle.setText(StringRes.lock_switch_text_pattern);
            tipText.setText(StringRes.lock_security_text_pattern);
        }
        // The style switch is hidden while hasPrivacyPassword was true and reset mode is off. The
        // security entry is hidden when isSecuritySet was false, in reset mode, or after
        // switchStyle.
        switchButton.setVisibility(patternEnabled && !resetMode ? View.GONE : View.VISIBLE);
        securityButton.setVisibility(!numberEnabled || resetMode || toggledStyle ? View.GONE : View.VISIBLE);
    }

    private void initShakeAnimation() {
        // Moves the message 3 px to either side. CycleInterpolator(3) makes it swing three times
        // within the 600 ms, and with this view as listener, input is locked during the shake.
        shakeAnimation = new TranslateAnimation(-3, 3, 0, 0);
        shakeAnimation.setDuration(600);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        shakeAnimation.setInterpolator(new CycleInterpolator(3));
        shakeAnimation.setAnimationListener(this);
    }

    private void setupLayout() {
        // Re-inflating replaces every child view and re-reads the stored flags. The firstPassword,
        // style and errorCount fields survive it.
        removeAllViews();
        inflateViews(ScreenUtils.isLandscape(getContext()));
    }

    private void inflateViews(boolean isLandscape) {
        if (isLandscape) {
            inflate(getContext(), LayoutRes.lock_view_land, this);
        } else {
            inflate(getContext(), LayoutRes.lock_view, this);
        }
        patternEnabled = ImageOperations.hasPrivacyPassword();
        numberEnabled = ImageOperations.isSecuritySet();
        // Checking mode applies only when hasPrivacyPassword is true and neither enterSetup nor
        // switchStyle has run.
        this.lockState = patternEnabled && !resetMode && !toggledStyle ? 1 : 0;
        lockIcon = findViewById(IdRes.lock_fingerprint);
        lockIcon.setOnClickListener(this);
        // The fingerprint icon shows only in checking mode, and only with fingerprint unlock
        // enabled.
        if (lockState == 1 && FingerprintHelper.isFingerprintUnlockEnabled(getContext())) {
            lockIcon.setVisibility(View.VISIBLE);
        } else {
            lockIcon.setVisibility(View.GONE);
        }

        headerView = findViewById(IdRes.lock_header);
        messageText = findViewById(IdRes.lock_message);

        patternView = findViewById(IdRes.pattern_lock_view);
        patternView.setOnCompleteListener(this);

        numberPadContainer = findViewById(IdRes.number_lock_container);
        pwdDots = findViewById(IdRes.number_pwd_view);
        numberKeypad = findViewById(IdRes.number_lock_view);
        numberKeypad.setOnCompleteListener(this);
        // Links the dots to the keypad so that resetting the dots also re-enables the keypad.
        pwdDots.setLockView(numberKeypad);

        switchButton = findViewById(IdRes.lock_switch);
        switchButton.setOnClickListener(this);
        styleIcon = findViewById(IdRes.lock_switch_icon);
        tipTitle = findViewById(IdRes.lock_switch_text);
        tipText = findViewById(IdRes.lock_security_text);
        securityButton = findViewById(IdRes.lock_security);
        securityButton.setOnClickListener(this);
        refreshState();
    }

    @Override
    public void onComplete(String pwd) {
        // Checking mode has no confirmation step and leaves firstPassword as it is; a match also
        // clears the stored failure count.
        if (lockState == 1) {
            if (pwd.equals(expectedPassword)) {
                // 密码输入正确
                if (style == 1) {
                    pwdDots.reset();
                } else {
                    patternView.clearPattern();
                }
                if (verifyCompleteListener != null) {
                    verifyCompleteListener.onVerifySuccess();
                }
                SecurityPrefs.getInstance().setKeyErrorCount(0);
            } else {
                // after five wrong attempts the countdown starts
                errorCount = SecurityPrefs.getInstance().getKeyErrorCount() + 1;
                // errorCount is the stored count plus one, so failures carry over between
                // instances. For example, stored 2 gives 3 and two attempts left (plural text),
                // stored 3 gives one left (singular), and stored 4 reaches 5 and restarts the
                // countdown.
                if (errorCount < 5) {
                    int left = 5 - errorCount;
                    showMessage(getResources().getString(left > 1 ? StringRes.lock_attempts_left_plural : StringRes.lock_attempts_left_single, "" + left));
                } else {
                    // The empty message still shakes and marks the pattern as wrong; the countdown
                    // text itself is set by showCountdown.
                    showMessage("");
                    CountdownManager.getInstance().restart();
                }
                SecurityPrefs.getInstance().setKeyErrorCount(errorCount);
            }
            return;
        } else if (TextUtils.isEmpty(firstPassword)) {
            // First entry in set mode: keep it and clear the input so the same secret is entered
            // again.
            firstPassword = pwd;
            if (style == 1) {
                pwdDots.reset();
                messageText.setText(passwordConfirmRes);
            } else {
                patternView.clearPattern();
                messageText.setText(StringRes.lock_pattern_confirm_hint);
            }
            return;
        } else if (firstPassword.equals(pwd)) {
            // The second entry matches, so it is saved under the key for the current style, that
            // style is recorded and the failures are cleared.
            if (style == 1) {
                pwdDots.reset();
                AppPreferences.getInstance().setSafeNumberPassword(pwd);
            } else {
                patternView.clearPattern();
                AppPreferences.getInstance().setSafePassword(pwd);
            }
            AppPreferences.getInstance().setLockStyle(style);
            SecurityPrefs.getInstance().setKeyErrorCount(0);
            if (verifyCompleteListener != null) {
                verifyCompleteListener.onPasswordSet();
            }
        } else {
            // A mismatch shows an error. The reset below then makes the next entry a new first
            // entry.
            showMessage(getResources().getString(style == 1 ?
                    numberMismatchRes : StringRes.lock_pattern_mismatch));
        }
        // Reached after a successful save or a mismatch, never after the checking or first-entry
        // branches, which return early.
        firstPassword = "";
    }

    @Override
    public void onInputChanged(int nums) {
        if (pwdDots != null) {
            pwdDots.updateDots(nums);
        }
    }

    @Override
    public void onPatternLength(int length) {
        if (length < 4) {
            showMessage(getResources().getString(StringRes.lock_pattern_too_short));

        }
    }

    @Override
    public void onInputStart() {
        // After five failures, the countdown message stays on screen.
        if (errorCount >= 5) return;
        messageText.setTextColor(ThemeManager.getInstance()
                .getCurrentTheme()
                .getTextColor());
        // Hints are chosen as in refreshState; in set mode, the confirm hint replaces them once a
        // first entry is held.
        final int hintMessage = lockEnabled || lockState == 1 ? numberVerifyHintRes : numberSetHintRes;
        final int defaultMessage = lockEnabled || lockState == 1 ? StringRes.lock_pattern_verify_hint : StringRes.lock_pattern_set_hint;
        if (lockState == 1) {
            messageText.setText(style == 1 ? hintMessage : defaultMessage);
            return;
        }
        if (TextUtils.isEmpty(firstPassword)) {
            messageText.setText(style == 1 ? hintMessage : defaultMessage);
            return;
        }
        messageText.setText(style == 1 ? passwordConfirmRes : StringRes.lock_pattern_confirm_hint);
    }

    public void recreateLayout(boolean isLandscape) {
        // The orientation is passed in rather than read from the context, which lets
        // onConfigurationChanged use the new configuration.
        removeAllViews();
        inflateViews(isLandscape);
    }

    public void toggleStyle() {
        // Any style other than 0 becomes 0. Unlike switchStyle, this keeps the layout, lockState
        // and toggledStyle; it swaps the visible input, resets errors and refreshes the text.
        if (style == 0) {
            style = 1;
        } else {
            style = 0;
        }
        resetLock();
        refreshState();
        firstPassword = "";
    }

    public int getLockState() {
        return lockState;
    }

    public int getStyle() {
        return style;
    }

    public void applyErrorTint() {
        if (lockIcon != null) {
            // Multiplies the icon's colors by the same constant that showMessage and showCountdown
            // use for error text.
            lockIcon.setColorFilter(new LightingColorFilter(0xFFED3B3B, 1));
        }
    }

    public void requireRelock() {
        // lockEnabled forces the checking hints even when lockState is 0. Re-inflating recomputes
        // lockState from the stored flags.
        lockEnabled = true;
        setupLayout();
    }

    public void showMessage(String message) {
        messageText.setTextColor(0xFFED3B3B);
        messageText.setText(message);
        if (style == 0) {
            // Only the pattern view has an error look; the digit dots are emptied when the shake
            // ends.
            patternView.showErrorState();
        }
        // Starting the shake disables input through onAnimationStart, and onAnimationEnd enables
        // it again.
        messageText.startAnimation(shakeAnimation);
    }

    public void resetLock() {
        // Also restarts fingerprint listening, which happens only in checking mode.
        setEnabled(true);
        startFingerprint();
        // Zeroes both the field and the stored count, so a finished countdown gives five new
        // attempts.
        errorCount = 0;
        SecurityPrefs.getInstance().setKeyErrorCount(errorCount);
        messageText.setTextColor(ThemeManager.getInstance()
                .getCurrentTheme()
                .getTextColor());
        pwdDots.reset();
        numberKeypad.clearInput();
        patternView.clearPattern();
        patternView.setInputEnabled(true);
        final int hintMessage = lockEnabled || lockState == 1 ?
                numberVerifyHintRes : numberSetHintRes;
        final int defaultMessage = lockEnabled || lockState == 1 ? StringRes.lock_pattern_verify_hint : StringRes.lock_pattern_set_hint;
        if (style == 1) {
            messageText.setText(hintMessage);
        } else {
            messageText.setText(defaultMessage);
        }
    }

    public void enterSetup() {
        // resetMode forces lockState to 0 on the following inflation, shows the style switch and
        // hides the security entry.
        resetMode = true;
        lockEnabled = false;
        setupLayout();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (style == 1) {
            if (numberKeypad != null) {
                // Follows isEnabled() instead of simply turning clicks on, so a countdown that
                // began during the shake keeps the keypad off.
                numberKeypad.setCanClick(isEnabled());
            }
            // Only the dots are emptied here; the keypad drops its four held digits when the next
            // key is pressed.
            pwdDots.updateDots(0);
        } else {
            patternView.setInputEnabled(true);
            patternView.clearPattern();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (style == 1) {
            numberKeypad.setCanClick(false);
        } else {
            patternView.setInputEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.lock_fingerprint) {
            startFingerprint();
        } else if (id == IdRes.lock_switch) {
            toggleStyle();
        } else if (id == IdRes.lock_security) {
            SetSecurityActivity.startCheck(getContext());
        }

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The locale is reapplied only when the view's context is an Activity.
        if (getContext() instanceof Activity) {
            LocaleUtils.applyLocale((Activity) getContext(), newConfig);
        }
        // The children are rebuilt for the new orientation, so typed input is lost, but the style
        // and firstPassword fields remain.
        recreateLayout(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public void switchStyle() {
        // toggledStyle forces set mode (lockState 0) and hides the security entry on re-inflation,
        // so the other style gets a new secret. Any style other than 1 becomes 1.
        toggledStyle = true;
        if (style == 1) {
            style = 0;
        } else {
            style = 1;
        }
        setupLayout();
    }

    public void startFingerprint() {
        // Does nothing in set mode or when fingerprint unlock is off; the helper is created once
        // and reused.
        if (lockState != 0 && FingerprintHelper.isFingerprintUnlockEnabled(getContext())) {
            if (lockHelper == null) {
                lockHelper = new FingerprintHelper(getContext());
            }
            lockHelper.startListening();
        }
    }

    public void stopFingerprint() {
        if (lockHelper != null) {
            lockHelper.cancelListening();
        }
    }

    public void showCountdown(long seconds) {
        // Disables the active input and the fingerprint icon and stops the sensor. For example, 1
        // uses the singular text and 30 the plural.
        setEnabled(false);
        stopFingerprint();
        messageText.setTextColor(0xFFED3B3B);
        messageText.setText(getResources().getString(seconds > 1 ? StringRes.lock_retry_seconds_plural : StringRes.lock_retry_seconds_single, "" + seconds));
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the input of the current style is switched, so the other one keeps whatever state
        // it last had.
        if (style == 1) {
            numberKeypad.setCanClick(enabled);
        } else {
            patternView.setInputEnabled(enabled);
        }
        lockIcon.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setOnVerifyCompleteListener(FingerprintStatusListener listener) {
        this.verifyCompleteListener = listener;
    }

    // The operations below under the names the lock screens call them by.

    /** Asks for a new password (set and confirm). */
    public void enterSetMode() {
        enterSetup();
    }

    /** Asks for the current password first. */
    public void enterVerifyMode() {
        requireRelock();
    }

    /** Sets a password of the other lock type (pattern or digits). */
    public void enterSetOtherMode() {
        switchStyle();
    }

    public void updateCountdown(long seconds) {
        showCountdown(seconds);
    }

    public void reset() {
        resetLock();
    }

    public void onCountdownFinished() {
        resetLock();
    }

    public void onCountdownFinish() {
        resetLock();
    }

    /** Re-reads the stored password and restarts the fingerprint sensor. */
    public void refresh() {
        // refreshState reloads the stored secret but keeps lockState, which changes only on
        // re-inflation.
        refreshState();
        startFingerprint();
    }

    public void release() {
        stopFingerprint();
    }

    /** Clears what was typed or drawn, keeping the failure count. */
    public void clearInput() {
        pwdDots.reset();
        numberKeypad.clearInput();
        patternView.clearPattern();
        // Dropping the first entry means any set round starts over from the first entry.
        firstPassword = "";
        refreshState();
    }

    public void requestFocusInput() {
        requestFocus();
        startFingerprint();
    }

    public void showError() {
        applyErrorTint();
    }

    public void showFingerprintError() {
        applyErrorTint();
    }

    public void setLandscape(boolean isLandscape) {
        recreateLayout(isLandscape);
    }

    public void setPadLayout(boolean pad) {
        requestLayout();
    }

    public void updateLayout(boolean hasNavigationBar) {
        requestLayout();
    }
}
