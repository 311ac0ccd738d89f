/*
 * Hosts an OfflineFilesFragment, the offline-files list, in a single fragment container and gives
 * it the back key first. The fragment is registered under a fixed tag so onBackPressed can find it
 * again.
 */
package com.prisario.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.ads2.ActionDialogs;
import com.prisario.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;
import app.bookmark3.OfflineFilesFragment;

public class OfflineWebActivity extends WebBaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, com.prisario.browser.activity.OfflineWebActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    @Override
    protected void initViews(Bundle instance) {
        ActionDialogs.setSkipAd(true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new OfflineFilesFragment(), "OfflineWebStyleDFragment")
                .commit();
    }

    @Override
    public void onBackPressed() {
        OfflineFilesFragment fragment = (OfflineFilesFragment) getSupportFragmentManager().findFragmentByTag("OfflineWebStyleDFragment");
        // The fragment's handleBack is asked first. The activity handles back normally only when
        // that returns false or the fragment is not found.
        if (fragment == null || !fragment.handleBack()) {
            super.onBackPressed();
        }
    }

    public void onWebStyleChanged(boolean isNightOn) {
    }

    public void onWebStyleToggled(boolean isNightOn) {
    }

    public void onWebStyleSelected(int index) {
    }
}
