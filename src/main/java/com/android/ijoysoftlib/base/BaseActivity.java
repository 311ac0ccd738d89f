package com.android.ijoysoftlib.base;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import app.ads2.ActionDialogs;
import app.taskqueue.TaskQueue;
import app.util.LockWindowHelper;

import permission.PermissionChecker;
import util.AppContext;

import java.util.List;

import common.DialogUtils;

import locale.LocaleUtils;
import android.view.WindowManager;

/**
 * Base activity that sends permission results to PermissionChecker, forwards lifecycle events to
 * LocaleUtils, and runs initViews then initData when the view is bound.
 */
public abstract class BaseActivity extends BBaseActivity implements PermissionChecker.PermissionCallback {
    static {
        // Lets vector drawables load from resources through AppCompat. This is set once, when the
        // class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    protected abstract void initData();

    /** Screens that build their content in initContent leave this as it is. */
    protected void initViews(Bundle savedInstanceState) {
        initContent(savedInstanceState);
    }

    protected void initContent(Bundle savedInstanceState) {
    }

    /** Tasks waiting for the next onResume (runAfterResumed while paused). */
    private final TaskQueue resumeTasks = new TaskQueue();
    private int orientation;

    /** Runs the task now when resumed, else at the next onResume (replacing a waiting task of the same name if asked). */
    public void runAfterResumed(TaskQueue.Task task, boolean replaceSameName) {
        if (mResumed) {
            task.run();
        } else {
            resumeTasks.enqueue(task, replaceSameName);
        }
    }

    private static final java.util.concurrent.ExecutorService LOADER = java.util.concurrent.Executors.newSingleThreadExecutor();

    public void loadData() {
        loadData(null);
    }

    /** Loads in the background; onDataLoaded(data, result) follows on the main thread unless the screen is gone. */
    public void loadData(final Object data) {
        LOADER.execute(() -> {
            final Object result = loadDataInBackgroundThread(data);
            runOnUiThread(() -> {
                if (!isFinishing() && !isDestroyed()) {
                    onDataLoaded(data, result);
                }
            });
        });
    }

    protected Object loadDataInBackgroundThread(Object data) {
        return null;
    }

    protected void onDataLoaded(Object data, Object result) {
    }

    /** Redraws the screen's content; screens with adapters override it. */
    public void refreshUi() {
    }

    /** Called at the end of every onResume. */
    public void onResumed() {
    }

    /** Called from onConfigurationChanged when the screen turned. */
    protected void onScreenOrientationChanged(boolean landscape) {
    }

    public void setToolbarVisible(boolean visible) {
    }

    /** Lays the content out again after a bar was shown or hidden. */
    protected void updateLayout() {
        if (mContentView != null) {
            mContentView.requestLayout();
        }
    }

    public void releaseResources() {
    }

    public boolean isActivityResumed() {
        return mResumed;
    }

    /**
     * Left empty, so neither fitsView nor the content view has its fits flag changed by
     * refreshSystemUi.
     */
    @Override
    public void updateFitsSystemWindows() {
    }

    public void initFeatures() {
    }

    /** Startup work of the app's screens; runs once per application, see setFeatureBeforeSuperOnCreate. */
    public void startupAfterApplicationInitialized(Application application) {
    }

    /** The application whose startup hook has run. */
    private static Application startedApplication;

    public void setFullScreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Runs after the window flag has changed, whether it was set or cleared.
        DialogUtils.applyWindowFlags(this);
    }

    public void setStatusBarColor(int color) {
        LockWindowHelper.setStatusBarColor(this, color);
    }

    @Override
    protected void bindView(View contentView, Bundle savedInstanceState) {
        // Views are set up before data, so initData can use them.
        initViews(savedInstanceState);
        initData();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ActionDialogs.dispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected boolean isFirstActivity() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // LocaleUtils sees the new configuration before the superclass does.
        LocaleUtils.onConfigurationChanged(this, newConfig);
        super.onConfigurationChanged(newConfig);
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            onScreenOrientationChanged(orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }


    @Override
    protected void onDestroy() {
        // LocaleUtils is cleaned up before the superclass teardown.
        LocaleUtils.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The superclass gets the result first, then PermissionChecker reports back to this
        // activity as its callback.
        PermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        // LocaleUtils runs before super.onResume, and so before BBaseActivity's refreshSystemUi.
        LocaleUtils.onResume(this);
        super.onResume();
        resumeTasks.runAll();
        onResumed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void setFeatureBeforeSuperOnCreate(Bundle savedInstanceState) {
        // The first screen created once the application is initialised runs the startup hook,
        // before its theme is read in initFeatures.
        if (startedApplication != getApplication() && AppContext.getInstance().isInitialized()) {
            startedApplication = getApplication();
            startupAfterApplicationInitialized(getApplication());
        }
        super.setFeatureBeforeSuperOnCreate(savedInstanceState);
        // initFeatures runs before LocaleUtils.onCreate.
        initFeatures();
        orientation = getResources().getConfiguration().orientation;
        LocaleUtils.onCreate(this, savedInstanceState);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Always false. With shouldIgnoreCutout also false, applyStatusBarPadding gives the padding
     * view the full status bar height.
     */
    @Override
    public boolean shouldFitSystemWindows() {
        return false;
    }

    @Override
    protected boolean shouldIgnoreCutout() {
        return false;
    }
}
