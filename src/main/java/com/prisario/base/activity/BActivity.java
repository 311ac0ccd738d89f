package com.prisario.base.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Root of the app's screens. onCreate runs, in order: setFeatureBeforeSuperOnCreate,
 * super.onCreate, interceptBeforeSetContentView (true finishes the screen there),
 * setSystemUiFlags, onCreateContentView (by default the layout of getLayoutId), setContentView,
 * prepareContentView, onContentViewReady and bindView.
 */
public abstract class BActivity extends AppCompatActivity {

    protected View mContentView;

    /** True between onResume and onPause. */
    protected boolean mResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFeatureBeforeSuperOnCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        if (interceptBeforeSetContentView(savedInstanceState)) {
            finish();
            return;
        }
        setSystemUiFlags(savedInstanceState);
        mContentView = onCreateContentView();
        if (mContentView != null) {
            setContentView(mContentView);
        }
        prepareContentView(savedInstanceState);
        onContentViewReady();
        if (mContentView != null) {
            bindView(mContentView, savedInstanceState);
        }
    }

    /** Runs before super.onCreate (window features). */
    protected void setFeatureBeforeSuperOnCreate(Bundle savedInstanceState) {
    }

    /** Reads the intent before the content exists; true finishes the screen at once. */
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        return false;
    }

    protected void setSystemUiFlags(Bundle savedInstanceState) {
    }

    /** The layout resource of the content; 0 for none. */
    protected int getLayoutId() {
        return 0;
    }

    protected View onCreateContentView() {
        int layoutId = getLayoutId();
        return layoutId == 0 ? null : LayoutInflater.from(this).inflate(layoutId, null);
    }

    protected void prepareContentView(Bundle savedInstanceState) {
    }

    protected void onContentViewReady() {
    }

    /** Looks up the views of the content and fills them. */
    protected void bindView(View view, Bundle savedInstanceState) {
    }

    public View getContentView() {
        return mContentView;
    }

    /** The launcher screen of the app. */
    protected boolean isFirstActivity() {
        return false;
    }

    public boolean isImmersiveMode() {
        return false;
    }

    public boolean isExtraFeatureEnabled() {
        return false;
    }

    /** An app-open ad may cover this screen when it comes back to the foreground. */
    public boolean allowAppOpenAdShown() {
        return true;
    }

    protected boolean isTranslucentStatusStyle() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
    }

    @Override
    protected void onPause() {
        mResumed = false;
        super.onPause();
    }
}
