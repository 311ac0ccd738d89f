/*
 * Measures connection speed by downloading a configured file and reports whether the device is on
 * mobile data or Wi-Fi. startSpeedTest resets the UI and speedLabel, cancels any running download
 * and starts a new one with this activity as listener. onProgress turns bytes and elapsed time
 * into speedLabel and refreshes the text on the main thread. The result appears when onEnd reports
 * success or when updateRunnable fires 30 seconds after start, whichever comes first, because
 * showResult cancels the timeout. A broadcast receiver restarts the test and its timeout when
 * Wi-Fi reaches the connected state; leaving the screen stops both.
 */
package com.prisario.browser.activity;

import com.prisario.browser.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.fileutils.AppUtils;
import app.browser.util.WifiUtils;
import app.concurrent.ThreadPools;
import app.download4.DownloadListener;
import app.download4.DownloadListeners;
import app.download4.SingleUrlRequest;
import app.storage2.ConfigManager;
import theme.ThemeManager;
import theme2.StyleConfig;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.view.WifiScanAnimationView;

import java.io.File;
import java.lang.ref.WeakReference;

import util.FileUtils;
import util.Logger;
import util.MainThreadExecutor;

public class WifiScanActivity extends WebBaseActivity implements DownloadListener {

    private TextView ssidText;
    private TextView speedText;
    /**
     * The literal "0.0Mb/s" doubles as the marker that no progress has arrived, which
     * showTimeoutResult checks.
     */
    private String speedLabel = "0.0Mb/s";
    private WifiScanAnimationView scanAnimationView;
    private LottieAnimationView loadingAnimation;
    private Toolbar toolbar;
    private WifiScanReceiver wifiReceiver;
    /**
     * Wall-clock start of the current download; onProgress divides by the time elapsed since it.
     */
    private long startTime;
    /**
     * A single final instance so showResult, onBackPressed, onDestroy and the receiver can all
     * cancel or repost the same timeout.
     */
    private final Runnable updateRunnable = this::showTimeoutResult;

    private void stopSpeedTest() {
        // Cancels all downloads in DownloadListeners and detaches all listeners, which also ends
        // further onProgress calls here.
        DownloadListeners.cancelAll();
        DownloadListeners.detachAllListeners();
    }

    private void showTimeoutResult() {
        stopSpeedTest();
        // Still at the reset value means no progress before the timeout, so the test is reported
        // as failed; otherwise the partial speed is shown, with network type 0 reported as mobile.
        if (TextUtils.equals(speedLabel, "0.0Mb/s")) {
            showResult(getResources().getString(R.string.speed_test_internet_unavailable), getResources().getString(R.string.wifi_scan_test_failed));
        } else if (WifiUtils.getNetworkType(WifiScanActivity.this) == 0) {
            showResult(getResources().getString(R.string.wifi_scan_mobile_connected), getResources().getString(R.string.wifi_scan_speed_value, speedLabel));
        } else {
            showResult(getResources().getString(R.string.wifi_scan_wifi_connected), getResources().getString(R.string.wifi_scan_speed_value, speedLabel));
        }
    }

    private void refreshSpeedText() {
        speedText.setText(getResources().getString(R.string.wifi_scan_speed_value, speedLabel));
    }

    private void showResult(String ssid, String speed) {
        // Cancelling the timeout here lets whichever of onEnd and the timeout runs first decide
        // the result.
        MainThreadExecutor.getInstance().cancel(updateRunnable);
        scanAnimationView.setVisibility(View.GONE);
        loadingAnimation.setVisibility(View.VISIBLE);
        scanAnimationView.cancelAnimations();
        loadingAnimation.playAnimation();
        ssidText.setText(ssid);
        speedText.setText(speed);
    }

    private void startSpeedTest() {
        String ssid = WifiUtils.getSsid("<unknown ssid>");
        // When the returned SSID contains the placeholder, empty text is shown instead.
        ssidText.setText(ssid.contains("<unknown ssid>") ? "" : ssid);
        speedText.setText(getResources().getString(R.string.wifi_scan_speed_value, "0.0Mb/s"));
        scanAnimationView.setVisibility(View.VISIBLE);
        loadingAnimation.setVisibility(View.GONE);
        scanAnimationView.startAnimations();
        // The earlier test is stopped before speedLabel is reset, so its callbacks cannot
        // overwrite the fresh value.
        stopSpeedTest();
        speedLabel = "0.0Mb/s";
        // Downloads the URL from ConfigManager, falling back to the built-in default, into the
        // download directory; this activity receives the progress and end callbacks.
        DownloadListeners.start(new SingleUrlRequest()
                .setUrl(ConfigManager.getInstance().getString("prisario_speed_test_url", "https://speedtest.example/SpeedTest.7z"))
                .setResolver(when -> FileUtils.getDownloadDirectory() + File.separator + "1M.iso").setMode(2)
                .setListener(this).setGroup(StyleConfig.appVersionCode, StyleConfig.updateUrl)
                .setExecutor(ThreadPools.getNetImageExecutor()));
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void initViews(Bundle bundle) {
        toolbar = findViewById(R.id.wifi_scan_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        scanAnimationView = findViewById(R.id.wifi_scan_animation_view);
        loadingAnimation = findViewById(R.id.wifi_scan_loading_animation);
        ssidText = findViewById(R.id.wifi_scan_ssid_text);
        speedText = findViewById(R.id.wifi_scan_speed_text);
        startSpeedTest();
        wifiReceiver = new WifiScanReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        registerReceiver(wifiReceiver, filter);
        // Caps the test at 30 seconds before showTimeoutResult reports whatever was measured.
        MainThreadExecutor.getInstance().postDelayed(updateRunnable, 30000L);
    }

    /**
     * Empty override so the stored style that WebBaseActivity.initData passes here is ignored.
     */
    @Override
    public void setStatusBarColor(int color) {}

    @Override
    public int getWindowStyle() {
        return AppUtils.getWindowStyleValue();
    }

    @Override
    public void applyWindowStyle() {
        super.applyWindowStyle();
        ThemeManager.getInstance().applyViewBackground(toolbar, -1);
    }

    @Override
    public boolean isDarkMode() {
        return false;
    }

    @Override
    public boolean isTranslucentNav() {
        return false;
    }

    @Override
    public void onProgress(String key, long downloaded, long total) {
        // The text update is posted to the main thread, so progress may arrive on another thread.
        long now = System.currentTimeMillis();
        if (now != startTime) {
            // Bytes times 1000 over elapsed ms gives bytes per second, times 8 gives bits: 500000
            // bytes after 2000 ms gives 250000, then 2000000. Division happens before the
            // multiply, and the check above avoids dividing by zero.
            speedLabel = WifiUtils.formatSpeed(downloaded * 1000L / Math.abs(now - startTime) * 8L);
            MainThreadExecutor.getInstance().post(() -> refreshSpeedText());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wifi_scan;
    }

    @Override
    public void onStart(String key) {}

    @Override
    public void onEnd(String key, int errorCode) {
        // Only error code 0 shows a result here; any other code leaves the 30-second timeout to
        // report.
        if (errorCode == 0) {
            if (WifiUtils.getNetworkType(WifiScanActivity.this) == 0) {
                showResult(getResources().getString(R.string.wifi_scan_mobile_connected), getResources().getString(R.string.wifi_scan_speed_value, speedLabel));
            } else {
                showResult(getResources().getString(R.string.wifi_scan_wifi_connected), getResources().getString(R.string.wifi_scan_speed_value, speedLabel));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Stops the download and timeout first so neither updates a closing screen.
        stopSpeedTest();
        MainThreadExecutor.getInstance().cancel(updateRunnable);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Guards the case where the receiver was never registered.
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
        stopSpeedTest();
        MainThreadExecutor.getInstance().cancel(updateRunnable);
        super.onDestroy();
    }

    /**
     * Static with a weak reference so a pending broadcast does not keep a finished activity alive.
     */
    private static class WifiScanReceiver extends BroadcastReceiver {

        private final WeakReference<WifiScanActivity> activityRef;

        private WifiScanReceiver(WifiScanActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            WifiScanActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                if ("android.net.wifi.WIFI_STATE_CHANGED".equals(intent.getAction())) {
                    int state = intent.getIntExtra("wifi_state", 0);
                    // 0 and 1 are WifiManager's disabling and disabled states; those broadcasts
                    // are ignored.
                    if (state == 0 || state == 1) {
                        return;
                    }
                }
                if ("android.net.wifi.STATE_CHANGE".equals(intent.getAction())) {
                    Parcelable parcelableExtra = intent.getParcelableExtra("networkInfo");
                    // Only a transition to CONNECTED restarts the test, and the timeout is
                    // reposted so the new run gets a full 30 seconds.
                    if (parcelableExtra != null && ((NetworkInfo) parcelableExtra).getState() == NetworkInfo.State.CONNECTED) {
                        Logger.info("SpeedTestLog", "监听到Wifi连接重新测试");
                        activity.startSpeedTest();
                        MainThreadExecutor.getInstance().cancel(activity.updateRunnable);
                        MainThreadExecutor.getInstance().postDelayed(activity.updateRunnable, 30000L);
                    }
                }
            }
        }
    }
}
