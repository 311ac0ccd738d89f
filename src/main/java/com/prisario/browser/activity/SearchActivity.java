/*
 * Hosts the search screen in a single SearchFragment added under the tag "SearchFragment".
 * startVoiceSearch sets an intent flag that asks the fragment to start voice recognition straight
 * away. Back first ends label editing in the fragment and closes the activity only after that.
 */
package com.prisario.browser.activity;

import com.prisario.browser.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.bookmark3.SearchFragment;

import com.prisario.browser.activity.base.WebBaseActivity;

public class SearchActivity extends WebBaseActivity {

    public static void startSearch(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    public static void startVoiceSearch(Context context, boolean autoStart) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("auto_start_voice_recognition", autoStart);
        context.startActivity(intent);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // A missing intent or flag means no voice start.
        boolean autoStartVoice = getIntent() != null && getIntent().getBooleanExtra("auto_start_voice_recognition", false);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_layout, SearchFragment.newInstance(autoStartVoice), "SearchFragment").commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_0070;
    }

    @Override
    public void onBackPressed() {
        SearchFragment fragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag("SearchFragment");
        // Back only ends label editing while the fragment is resumed. Otherwise it leaves the
        // screen.
        if (fragment != null && fragment.isResumed() && fragment.isLabelEditable()) {
            fragment.disableLabelEditing();
        } else {
            super.onBackPressed();
        }
    }
}
