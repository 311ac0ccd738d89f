/*
 * Serves as the launch screen: it either steps aside at once or runs the process-wide startup,
 * then routes to MainActivity. interceptBeforeSetContentView skips the splash when this activity
 * is not the task root and startup has already run. Otherwise initViews calls startAppFlow, which
 * does the one-time setup guarded by the AppContext flag. It then either schedules entry directly
 * or waits on the privacy policy view. scheduleMainEntry keeps the pending Runnable in
 * mainEntryTask; onStop cancels it and onRestart reposts it. When it fires, an interstitial is
 * shown before launchMainActivity forwards the original intent.
 */
package com.prisario.browser.activity;

import com.prisario.browser.R;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.ads2.ActionDialogs;
import app.browser.storage.VersionUpgrader;
import app.browser.util.AppPreferences;
import app.fileutils.AppUtils;
import app.browser.util.BrowserUtils2;
import app.browser.util.ModeUtils;
import app.browser.util.ShortcutHelper;
import app.download2.DownloadManager;
import app.privacy.policy.PrivacyPolicyCallback;
import app.privacy.policy.PrivacyPolicyHelper;
import app.privacy.policy.PrivacyPolicyInfo;

import com.android.ijoysoftlib.base.BBaseActivity;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.lb.library.AndroidUtil;

import util.AppContext;
import util.MainThreadExecutor;
import app.util.StatusBarUtils;

import startup.StartupHelper;

/**
 * Splash screen: runs the one-time startup work, shows the privacy policy
 * when required and then opens MainActivity.
 */
public class WelcomeActivity extends WebBaseActivity {

    /**
     * Splash image, made visible and padded for the status bar and cutout in startAppFlow.
     */
    private View splashView;
    /**
     * Non-null only between scheduling and running, which is how onStop and onRestart know whether
     * there is still a pending entry to cancel or repost.
     */
    private Runnable mainEntryTask;

    /**
     * Copies the action (when non-empty), the data with its MIME type and all extras of the intent
     * that reached the splash, so an incoming link or share reaches MainActivity unchanged.
     */
    private void launchMainActivity() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        Intent sourceIntent = getIntent();
        if (sourceIntent != null) {
            if (!TextUtils.isEmpty(sourceIntent.getAction())) {
                mainIntent.setAction(sourceIntent.getAction());
            }
            if (sourceIntent.getData() != null) {
                mainIntent.setDataAndType(sourceIntent.getData(), sourceIntent.getType());
            }
            mainIntent.putExtras(sourceIntent);
        }
        startActivity(mainIntent);
    }

    private void scheduleMainEntry() {
        mainEntryTask = new Runnable() {
            @Override
            public void run() {
                // Cleared first so a later onStop/onRestart cannot repost an entry that has
                // already fired.
                mainEntryTask = null;
                // MainActivity is started only from the completion callback of the interstitial.
                ActionDialogs.showInterstitialMain(WelcomeActivity.this, () -> launchMainActivity());
            }
        };
        MainThreadExecutor.getInstance().postDelayed(mainEntryTask, 1500L);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop removed the post, so this restarts a full 1500 ms delay rather than the
        // remainder.
        if (mainEntryTask != null) {
            MainThreadExecutor.getInstance().postDelayed(mainEntryTask, 1500L);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mainEntryTask != null) {
            MainThreadExecutor.getInstance().removeCallbacks(mainEntryTask);
        }
    }

    @Override
    public void initFeatures() {
        // Does not call super, so the default theme replaces the one WebBaseActivity.initFeatures
        // would set.
        setTheme(BrowserUtils2.getDefaultThemeResource());
    }

    @Override
    protected void initViews(Bundle bundle) {
        splashView = findViewById(R.id.welcome_iv_bg);
        startAppFlow();
    }

    @Override
    public void applyWindowStyle() {
        // Lets the layout extend under the status bar, which is then made transparent so the
        // splash image shows behind it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        StatusBarUtils.setTransparentStatusBar(this, true, 0);
        StatusBarUtils.setStatusBarColor(this, -1,  true);
    }

    @Override
    public boolean allowAppOpenAdShown() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle bundle) {
        // Not task root and already initialized: MainActivity opens directly with no transition,
        // and returning true stops the normal content-view setup.
        if (!isTaskRoot() && AppContext.getInstance().isInitialized()) {
            overridePendingTransition(0, 0);
            launchMainActivity();
            return true;
        }
        return super.interceptBeforeSetContentView(bundle);
    }

    @Override
    protected boolean isFirstActivity() {
        // Exempts this screen from the redirect in WebBaseActivity.interceptBeforeSetContentView,
        // which would otherwise send an uninitialized process back here again.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    public void startAppFlow() {
        splashView.setVisibility(View.VISIBLE);
        BBaseActivity.applyStatusBarPaddingWithCutout(this, splashView, false);
        // The flag is set before the work, so this block runs once per process even if the splash
        // is recreated; other screens read the same flag to decide whether to restart through
        // here.
        if (!AppContext.getInstance().isInitialized()) {
            AppContext.getInstance().setInitialized(true);
            StartupHelper.prepare();
            ActionDialogs.initAdSdk(getApplicationContext(), ModeUtils.isModeThree());
            AppUtils.initDefaults();
            VersionUpgrader.migrateIfNeeded();
            // A stored count of 4 becomes 5; a missing key reads as 0, so the first launch writes
            // 1.
            AppPreferences.getInstance().putInt("key_open_app_count",
                    AppPreferences.getInstance().getInt("key_open_app_count",0) + 1);
            DownloadManager.getInstance().loadTasks();
            StartupHelper.finish();
            ShortcutHelper.createAppShortcuts(getApplicationContext());
        }
        // Runs on every pass through the splash, not just the first.
        BrowserUtils2.clearDataOnExit(this);
        // Feature off goes straight to entry; feature on and policy still required shows the view
        // and waits; feature on but policy already settled also goes straight to entry.
        if (!ActionDialogs.getInstance().getConfig().privacyPolicyEnabled) {
            scheduleMainEntry();
        } else if (PrivacyPolicyHelper.shouldShowPolicy(this)) {
            PrivacyPolicyHelper.showPolicyView(this, (ViewGroup) findViewById(R.id.welcome_layout_privacy_policy),
                    true, getResources().getColor(R.color.policy_bg, getTheme()), new PrivacyPolicyCallback() {
                                @Override
                                public PrivacyPolicyInfo getPolicyInfo() {
                                    return new PrivacyPolicyInfo().setPathEn("AppPrivacy.html").setPathCn("AppPrivacy_cn.html").setUrlEn(AppUtils.getPolicyUrlEn()).setUrlCn(AppUtils.getPolicyUrlCn());
                                }

                                @Override
                                public void onAgree() {
                                    // Entry is scheduled only after agreement, so the 1500 ms
                                    // delay starts from the tap.
                                    scheduleMainEntry();
                                }

                                @Override
                                public void onDisagree() {
                                    // Declining never schedules entry, so MainActivity is not
                                    // opened.
                                    AndroidUtil.end(WelcomeActivity.this);
                                }
                            }
            );
        } else {
            scheduleMainEntry();
        }
    }

    @Override
    protected boolean shouldIgnoreCutout() {
        // WebBaseActivity.initData passes this to setFullScreen, so the splash uses true whatever
        // AppConfig says.
        return true;
    }
}
