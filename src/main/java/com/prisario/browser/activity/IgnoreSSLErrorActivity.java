/*
 * Edits which SSL certificate errors the browser ignores, stored as one bit mask in ConfigManager.
 * initViews reads the mask and checks each box whose bit is set; finish rebuilds the mask from the
 * boxes and writes it back, so leaving through finish always saves. Bits are 1 not yet valid, 2
 * expired, 4 date invalid, 8 name mismatch, 16 untrusted and 32 weak cipher. Each row toggles its
 * box when clicked, and one row opens a help dialog.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;

import app.browser.util.BrowserUtils2;
import app.dialog3.DialogHelper;
import app.storage2.ConfigManager;

import util.BitFlagUtil;
import util.IntentUtils;

import theme.ThemeManager;
import com.prisario.browser.R;

public class IgnoreSSLErrorActivity extends WebBaseActivity implements View.OnClickListener {
    private AppCompatCheckBox ignoreDateInvalidBox;
    private AppCompatCheckBox ignoreExpiredBox;
    private AppCompatCheckBox ignoreNameMismatchBox;
    private AppCompatCheckBox ignoreNotYetValidBox;
    private AppCompatCheckBox ignoreUntrustedBox;
    private AppCompatCheckBox ignoreWeakCipherBox;
    private Toolbar toolbar;

    public static void start(Activity activity) {
        IntentUtils.startActivity(activity, new Intent(activity, IgnoreSSLErrorActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ignore_ssl_error;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Seven clickable rows: onClick sends the first to the help dialog and each of the other
        // six to one check box.
        findViewById(R.id.id7f0a0a0d).setOnClickListener(this);
        findViewById(R.id.id7f0a0a09).setOnClickListener(this);
        findViewById(R.id.id7f0a0a05).setOnClickListener(this);
        findViewById(R.id.id7f0a0a01).setOnClickListener(this);
        findViewById(R.id.id7f0a0a0c).setOnClickListener(this);
        findViewById(R.id.id7f0a0a03).setOnClickListener(this);
        findViewById(R.id.id7f0a0a07).setOnClickListener(this);
        this.ignoreNotYetValidBox = findViewById(R.id.ignoreNotYetValidBox);
        this.ignoreWeakCipherBox = findViewById(R.id.ignoreWeakCipherBox);
        this.ignoreUntrustedBox = findViewById(R.id.ignoreUntrustedBox);
        this.ignoreNameMismatchBox = findViewById(R.id.ignoreNameMismatchBox);
        this.ignoreExpiredBox = findViewById(R.id.ignoreExpiredBox);
        this.ignoreDateInvalidBox = findViewById(R.id.ignoreDateInvalidBox);
        // Example: a mask of 10 (8 | 2) checks only the name-mismatch and expired boxes.
        int sslFlags = ConfigManager.getInstance().getSslFlags();
        this.ignoreNotYetValidBox.setChecked(BitFlagUtil.hasFlag(sslFlags, 1));
        this.ignoreWeakCipherBox.setChecked(BitFlagUtil.hasFlag(sslFlags, 32));
        this.ignoreUntrustedBox.setChecked(BitFlagUtil.hasFlag(sslFlags, 16));
        this.ignoreNameMismatchBox.setChecked(BitFlagUtil.hasFlag(sslFlags, 8));
        this.ignoreExpiredBox.setChecked(BitFlagUtil.hasFlag(sslFlags, 2));
        this.ignoreDateInvalidBox.setChecked(BitFlagUtil.hasFlag(sslFlags, 4));
    }

    @Override
    public void applyWindowStyle() {
        super.applyWindowStyle();
        ThemeManager.getInstance().applyToolbarTheme(this.toolbar);
    }

    /**
     * Both toolbar navigation and back go through finish, so either one saves the current boxes.
     */
    public void finish() {
        saveSslFlags();
        super.finish();
    }

    // Each checked box sets one bit of the stored mask.
    private void saveSslFlags() {
        // Example: with the not-yet-valid and untrusted boxes checked, flags is 1 | 16 = 17; with
        // all six checked it is 63.
        int flags = 0 | (this.ignoreNotYetValidBox.isChecked() ? 1 : 0);
        if (this.ignoreExpiredBox.isChecked()) {
            flags |= 2;
        }
        if (this.ignoreDateInvalidBox.isChecked()) {
            flags |= 4;
        }
        if (this.ignoreNameMismatchBox.isChecked()) {
            flags |= 8;
        }
        if (this.ignoreUntrustedBox.isChecked()) {
            flags |= 16;
        }
        if (this.ignoreWeakCipherBox.isChecked()) {
            flags |= 32;
        }
        ConfigManager.getInstance().setSslFlags(flags);
    }

    /**
     * Each row click flips the current state of its box, so a second click undoes the first.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id7f0a0a0d) {
            showHelpDialog();
        } else if (id == R.id.id7f0a0a09) {
            this.ignoreNotYetValidBox.setChecked(!this.ignoreNotYetValidBox.isChecked());
        } else if (id == R.id.id7f0a0a05) {
            this.ignoreWeakCipherBox.setChecked(!this.ignoreWeakCipherBox.isChecked());
        } else if (id == R.id.id7f0a0a01) {
            this.ignoreUntrustedBox.setChecked(!this.ignoreUntrustedBox.isChecked());
        } else if (id == R.id.id7f0a0a0c) {
            this.ignoreNameMismatchBox.setChecked(!this.ignoreNameMismatchBox.isChecked());
        } else if (id == R.id.id7f0a0a03) {
            this.ignoreExpiredBox.setChecked(!this.ignoreExpiredBox.isChecked());
        } else if (id == R.id.id7f0a0a07) {
            this.ignoreDateInvalidBox.setChecked(!this.ignoreDateInvalidBox.isChecked());
        }
    }

    private void showHelpDialog() {
        DialogHelper.DialogBuilder dialogBuilder = BrowserUtils2.createDialogBuilder(this);
        dialogBuilder.layoutRes = R.layout.activity_ignore_ssl_error_00a9;
        dialogBuilder.title = getString(R.string.string7f120539);
        dialogBuilder.positiveText = getString(R.string.string7f1201c2);
        dialogBuilder.view = getLayoutInflater().inflate(R.layout.activity_ignore_ssl_error_0104, null);
        // One child of the inflated help view is hidden before the themed dialog is shown with a
        // single positive button.
        dialogBuilder.view.findViewById(R.id.id7f0a0099).setVisibility(View.GONE);
        ThemeManager.getInstance().applyViewTheme(dialogBuilder.view);
        DialogHelper.show(this, dialogBuilder);
    }
}
