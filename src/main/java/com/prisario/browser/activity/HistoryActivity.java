/*
 * Hosts HistoryFragment in a simple container. Back presses go to the fragment first: it can leave
 * edit mode, or hide its bottom menu when it is not loading. Otherwise the activity closes.
 */
package com.prisario.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.ads2.ActionDialogs;
import app.bookmark3.HistoryFragment;

import com.prisario.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

public class HistoryActivity extends WebBaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, HistoryActivity.class));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ActionDialogs.setSkipAd(true);

        HistoryFragment fragment = new HistoryFragment();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.root_frame, fragment, "HistoryStyleAFragment")
                .commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.browser_simple_container;
    }

    @Override
    public void onBackPressed() {
        HistoryFragment frag = (HistoryFragment) getSupportFragmentManager()
                .findFragmentByTag("HistoryStyleAFragment");
        // Order matters: edit mode is left first. Then, when isNotLoading() is true, the bottom
        // menu is hidden and the press is consumed. The activity handles back only when neither
        // applies or the fragment is missing.
        if (frag != null) {
            if (frag.isEditMode()) {
                frag.exitEditMode();
                return;
            }
            if (frag.isNotLoading()) {
                frag.hideBottomMenu();
                return;
            }
        }
        super.onBackPressed();
    }
}
