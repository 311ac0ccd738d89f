/*
 * Runs the launch screen: it shows the splash view, initializes ads, marks the app as started and,
 * when required, shows the privacy prompt. Once the user agrees, or when no prompt is needed, a
 * runnable posted on the splash view waits 2500 ms, shows the splash ad and then opens
 * MainActivity. That runnable is cancelled in onStop, posted again with the full delay in
 * onRestart and dropped in onDestroy. Permission results either restart the flow or end the
 * activity.
 */
package com.prisario.common.activity;

import com.prisario.browser.R;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.privacy.PrivacyHelper;
import com.prisario.privacy.PrivacyListener;
import com.lb.library.ActivityStack;
import com.lb.library.AndroidUtil;
import com.lb.library.HandlerUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.dialog.CommonDialog;

import app.common.core.ads.AdHelper;
import app.browser.util.PermissionHelper;
import app.feature.base.util.SplashHelper;

public class WelcomeActivity extends WebBaseActivity {
    private View splashView;
    private View adContainer;
    /**
     * The pending splash runnable, or null once it has run or been dropped.
     */
    private Runnable splashTask;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        SplashHelper.prepare(this);
        this.splashView = findViewById(R.id.splash_view);
        this.adContainer = findViewById(R.id.adContainer);
        // The ad container is shown only in portrait, and onConfigurationChanged updates it on
        // rotation.
        this.adContainer.setVisibility(ScreenUtil.isPortrait(this) ? View.VISIBLE : View.GONE);
        startAppFlow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3001) {
            if (com.lb.library.permission.PermissionUtil.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                startAppFlow();
            } else {
                AndroidUtil.end(this);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.adContainer.setVisibility(ScreenUtil.isPortrait(this) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            int storagePosition = -1;
            // Records the index of the last entry for the storage permission, or -1 if it was not
            // requested.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    storagePosition = i;
                }
            }
            if (grantResults.length > 0) {
                // A grant result of 0 is PERMISSION_GRANTED; when storage was not part of the
                // request, the flow continues anyway.
                if (storagePosition == -1 || grantResults[storagePosition] == 0) {
                    startAppFlow();
                } else if (grantResults[storagePosition] == -1) {
                    CommonDialog.show(this, PermissionHelper.createSettingsParams(this, 0));
                }
            }
        } else if (requestCode == 3000) {
            AndroidUtil.end(this);
        }
    }

    public void startAppFlow() {
        this.splashView.setVisibility(View.VISIBLE);
        AdHelper.init(getApplicationContext(), MainActivity.class);
        // The started flag makes onPreCreate route later launches straight to MainActivity.
        ActivityStack.getInstance().setStarted(true);
        if (PrivacyHelper.shouldShow(this)) {
            PrivacyHelper.show(this, new PrivacyListener() {
                @Override
                public void onAgreed() {
                    navigateToMain();
                }

                @Override
                public void onRefused() {
                    AndroidUtil.end(WelcomeActivity.this);
                }
            });
        } else {
            navigateToMain();
        }
    }

    private void navigateToMain() {
        FirebaseAnalytics.getInstance(this);
        // Removes any earlier pending runnable so two navigations are never queued.
        if (this.splashTask != null) {
            this.splashView.removeCallbacks(this.splashTask);
        }
        this.splashTask = new Runnable() {
            @Override
            public void run() {
                // Cleared before the ad shows so onRestart and onStop no longer post or cancel a
                // runnable that has already run.
                splashTask = null;
                AdHelper.showSplashAd(WelcomeActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                        Intent origin = getIntent();
                        // Passes the launch intent's data URI and type on to MainActivity.
                        if (origin != null && origin.getData() != null) {
                            intent.setDataAndType(origin.getData(), origin.getType());
                        }
                        startActivity(intent);
                        AndroidUtil.end(WelcomeActivity.this);
                    }
                });
            }
        };
        this.splashView.postDelayed(this.splashTask, 2500);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.splashTask != null) {
            this.splashView.removeCallbacks(this.splashTask);
            this.splashView.postDelayed(this.splashTask, 2500);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.splashTask != null) {
            this.splashView.removeCallbacks(this.splashTask);
        }
    }

    @Override
    protected void onDestroy() {
        if (this.splashTask != null) {
            this.splashView.removeCallbacks(this.splashTask);
            this.splashTask = null;
        }
        super.onDestroy();
    }

    @Override
    protected boolean shouldHideStatusBar() {
        return true;
    }

    @Override
    protected boolean shouldHideNavigationBar() {
        return true;
    }

    @Override
    public boolean onPreCreate() {
        // A second launch while the app is already running goes straight to the main screen.
        if (!isTaskRoot() && ActivityStack.getInstance().isStarted()) {
            AndroidUtil.start(this, MainActivity.class);
            overridePendingTransition(0, 0);
            finish();
            return true;
        }
        return super.onPreCreate();
    }
}
