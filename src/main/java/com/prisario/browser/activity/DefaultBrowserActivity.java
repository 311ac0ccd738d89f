/*
 * Shows whether this app is the default browser and sends the user to the screen that can change
 * it. initViews finds the views, builds the list of system resolver packages for this device and
 * reads the current default package. initData must run after that, because it uses those views and
 * fields to pick one of three layouts. The button opens one of three outside screens, and
 * onActivityResult re-reads the default when any of them returns. It then either closes the
 * activity or redraws the layout.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ads2.ActionDialogs;
import app.browser.util.BrowserDialogs;
import app.browser.util.BrowserUtils2;

import com.prisario.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import java.util.ArrayList;
import java.util.List;

import util.Logger;
import util.ToastUtils;
import util.VersionCheck;
import theme.ThemeManager;

public class DefaultBrowserActivity extends WebBaseActivity implements View.OnClickListener {
    /**
     * Chosen once in loadCandidatePackages. When true, both the layout and the button use the
     * system default-apps screen instead of the candidate-package path.
     */
    private boolean useSystemSettings = false;
    private Toolbar toolbar;
    /**
     * Packages that count as the system chooser rather than a real browser. If the default
     * resolves to one of them, no browser holds the default.
     */
    private List<String> candidatePackages;
    /**
     * Package of the current default browser as read by BrowserUtils2. It may be a candidate
     * package, this app, or another app. It is refreshed on every activity result.
     */
    private String defaultPackageName;
    private FrameLayout rootFrame;
    private LinearLayout unsetLayout;
    private LinearLayout defaultLayout;
    private TextView statusText;
    private ImageView statusIcon;
    private TextView hintView;
    private View contentPanel;

    /**
     * Opens the system details page of the given package with request 300. If no activity can
     * handle the intent, the exception is dropped and nothing happens.
     */
    private void openAppDetails(String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", packageName, null));
        try {
            startActivityForResult(intent, 300);
        } catch (Exception exception) {
            // Ignored.
        }
    }

    private void loadCandidatePackages() {
        // Clearing first keeps repeated calls from adding duplicate entries.
        candidatePackages.clear();
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        String upperBrand = Build.BRAND.toUpperCase();
        // The first branch matches on either manufacturer or brand. It adds one resolver package
        // and turns system settings on only when VersionCheck.needsUpdate() holds and
        // getEmuiVersion() is 4 or less.
        if ("HUAWEI".equalsIgnoreCase(manufacturer) || "HUAWEI".equalsIgnoreCase(upperBrand)) {
            candidatePackages.add("com.huawei.android.internal.app");
            useSystemSettings = VersionCheck.needsUpdate() && BrowserUtils2.getEmuiVersion() <= 4;
            return;
        }
        // Any device that fails both name checks takes this branch. It uses the plain "android"
        // package and turns system settings on whenever VersionCheck.needsUpdate() holds, unless
        // the name list below matches.
        if (!"LENOVO".equalsIgnoreCase(manufacturer) && !"LENOVO".equalsIgnoreCase(upperBrand)) {
            candidatePackages.add("android");
            useSystemSettings = VersionCheck.needsUpdate();
            // Plain substring test on the upper-cased manufacturer and brand. For example, brand
            // "samsung" becomes "SAMSUNG" and matches, which turns system settings off.
            if ("***XIAOMI******SAMSUNG******HTC******NOKIA******LGE******LENOVO***".contains(manufacturer) ||
                    "***XIAOMI******SAMSUNG******HTC******NOKIA******LGE******LENOVO***".contains(upperBrand)) {
                useSystemSettings = false;
            }
            return;
        }
        // Only devices matching the second name check reach this point. They get two candidates,
        // and useSystemSettings keeps its initial false.
        candidatePackages.add("com.zui.resolver");
        candidatePackages.add("android");
    }

    /**
     * A linear scan with equals. A null defaultPackageName never matches, so the result is false.
     */
    private boolean isCandidateDefault() {
        for (String packageName : candidatePackages) {
            if (packageName.equals(defaultPackageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fires a generic VIEW intent for a web address with request 301. While no default is set,
     * this makes the system show its browser chooser.
     */
    private void openDefaultBrowserHelp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra(getPackageName(), "ExampleVendor");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setDataAndType(Uri.parse("http://www.vendor.example"), null);
        startActivityForResult(intent, 301);
    }

    @Override
    protected void initData() {
        super.initData();
        Logger.log("DebugLog", "DefaultPackageName = " + defaultPackageName);
        // Three layouts are possible. With system settings, the text depends on whether this app
        // is the default. Otherwise, a candidate default means no browser is set yet. In any other
        // case the app is either the default or the default is another app.
        if (useSystemSettings) {
            if (getPackageName().equals(defaultPackageName)) {
                rootFrame.setVisibility(View.VISIBLE);
                unsetLayout.setVisibility(View.GONE);
                contentPanel.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                defaultLayout.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.GONE);
                statusText.setText(R.string.browser_set_default);
                return;
            }
            rootFrame.setVisibility(View.VISIBLE);
            unsetLayout.setVisibility(View.GONE);
            contentPanel.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.VISIBLE);
            defaultLayout.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
            // The icon follows the night-mode flag so that it stays visible on a dark background.
            if (ThemeManager.getInstance().loadNightMode()) {
                statusIcon.setImageResource(R.drawable.ic_android_status_black);
            } else {
                statusIcon.setImageResource(R.drawable.ic_android_status);
            }
            statusText.setText(R.string.suggest_set_default);
            return;
        }
        if (isCandidateDefault()) {
            rootFrame.setVisibility(View.VISIBLE);
            unsetLayout.setVisibility(View.GONE);
            contentPanel.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.VISIBLE);
            defaultLayout.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
            if (ThemeManager.getInstance().loadNightMode()) {
                statusIcon.setImageResource(R.drawable.ic_product_black);
            } else {
                statusIcon.setImageResource(R.drawable.ic_product);
            }
            statusText.setText(R.string.suggest_set_default);
            return;
        }
        if (getPackageName().equals(defaultPackageName)) {
            rootFrame.setVisibility(View.VISIBLE);
            unsetLayout.setVisibility(View.GONE);
            contentPanel.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.GONE);
            defaultLayout.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.GONE);
        } else {
            // Another app is the default. The whole frame is hidden in favour of the not-default
            // layout and its hint.
            rootFrame.setVisibility(View.GONE);
            unsetLayout.setVisibility(View.VISIBLE);
            contentPanel.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
        }
        statusText.setText(R.string.browser_set_default);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Candidates must be loaded before the first initData, which reads useSystemSettings and
        // the list.
        ActionDialogs.setSkipAd(true);
        candidatePackages = new ArrayList<>();
        loadCandidatePackages();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        rootFrame = findViewById(R.id.frame_default);
        statusIcon = findViewById(R.id.imgLogo);
        defaultLayout = findViewById(R.id.linearDefault);
        contentPanel = findViewById(R.id.scroll_view);
        statusText = findViewById(R.id.tvInfo);
        unsetLayout = findViewById(R.id.linearNotDefault);
        hintView = findViewById(R.id.tvHintInfo);
        findViewById(R.id.btnSetDefault).setOnClickListener(this);
        // Read last, once the views are bound. onActivityResult reads it again.
        defaultPackageName = BrowserUtils2.getDefaultBrowserPackage(this);
    }

    @Override
    public void applyWindowStyle() {
        super.applyWindowStyle();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.browser_fragment_set_default;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-read before anything else, because the user may have changed the default on the
        // screen that just closed.
        defaultPackageName = BrowserUtils2.getDefaultBrowserPackage(this);
        if (requestCode != 300 && requestCode != 301 && requestCode != 302) {
            return;
        }
        // Only the chooser path (301) reports failure, and only when this app still is not the
        // default.
        if (requestCode == 301 && !getPackageName().equals(defaultPackageName)) {
            ToastUtils.show(this, R.string.set_default_failed);
        }
        // When BrowserDialogs reports the default-browser role as available, the screen closes.
        // Otherwise initData redraws it using the fresh default.
        if (BrowserDialogs.isDefaultBrowserRoleAvailable(this)) {
            finish();
        } else {
            initData();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.btnSetDefault) {
            return;
        }
        // The button follows the same three-way choice as initData. Settings screen (302), chooser
        // (301), or the details page of the app that currently holds the default (300).
        if (useSystemSettings) {
            try {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS), 302);
            } catch (Exception exception) {
                Logger.log("DebugLog", "Default apps settings not exist");
            }
            return;
        }
        if (isCandidateDefault()) {
            openDefaultBrowserHelp();
        } else {
            openAppDetails(defaultPackageName);
        }
    }
}
