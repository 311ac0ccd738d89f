/*
 * Base fragment that inflates a subclass layout in a fixed order, tracks resumed and night-mode
 * state, keeps hidden state across recreation, and can run an optional asynchronous load. The
 * final onCreateView resolves the activity, reads night mode, inflates getLayoutId(), clears the
 * destroyed flag, and then calls initViews before initData. registerBus hands the fragment itself
 * to BackgroundExecutor. run() then calls getAsyncData and posts onAsyncDataLoaded to the
 * activity's UI thread. The destroyed flag, set in onDestroyView, is checked both before loading
 * and before delivery.
 */
package app.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.ijoysoftlib.base.BBaseActivity;

import app.util.BackgroundExecutor;

import java.util.concurrent.atomic.AtomicBoolean;

import util.ScreenUtils;
import util.Logger;

public abstract class BaseFragment extends Fragment implements Runnable {

    /**
     * resumed is true only between onResume and onPause; nightMode is read in onCreateView and
     * refreshed on each configuration change.
     */
    protected boolean resumed, nightMode;
    protected abstract int getLayoutId();
    protected abstract void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState);
    protected abstract void initData();

    public View rootView;
    public Activity activity;

    public void registerBus() { BackgroundExecutor.execute(this); }

    /** Nothing stays registered: a queued run() does nothing once the view is destroyed. */
    public void unregisterBus() { }

    protected Object getAsyncData() { return null; }

    protected void onAsyncDataLoaded(Object data) {}



    @Override
    public void onAttach(Activity activity) {
        // Kept so run() and adjustView can reach the activity; onCreate and onCreateView fall back
        // to getActivity() while it is still null.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean configNightMode = ScreenUtils.isNightMode(newConfig);
        if (nightMode != configNightMode) nightMode = configNightMode;
        BBaseActivity.adjustView(activity, rootView, false);
    }


    @Override public void onCreate(Bundle savedInstanceState) {
        Logger.log(getClass().getSimpleName(), "onCreate");
        super.onCreate(savedInstanceState);
        if (activity == null) activity = getActivity();
    }

    /**
     * Starts true, so a run() queued before the first onCreateView returns without loading; it is
     * set true again in onDestroyView.
     */
    private AtomicBoolean destroyed = new AtomicBoolean(true);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.log(getClass().getSimpleName(), "onCreateView");

        if (activity == null) activity = getActivity();
        nightMode = ScreenUtils.isNightMode(activity.getResources().getConfiguration());
        // Inflating with a null parent means the layout's root layout params are not resolved
        // against the container.
        rootView = inflater.inflate(getLayoutId(), null);
        // Cleared before initViews and initData, so a registerBus call made from either one is not
        // dropped by run().
        destroyed.set(false);
        initViews(rootView, inflater, savedInstanceState);
        initData();
        BBaseActivity.adjustView(activity, rootView, false);
        return rootView;
    }

    @Override public void onDestroyView() { destroyed.set(true); super.onDestroyView(); }

    @Override
    public void onDetach() {
        Logger.log(getClass().getSimpleName(), "onDetach");
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {

        Logger.log(getClass().getSimpleName(), "onResume");

        super.onResume();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records visibility so onViewStateRestored can hide the recreated fragment again.
        outState.putBoolean("KEY_HIDDEN", isHidden());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean("KEY_HIDDEN", false);
            if (isHidden && getFragmentManager() != null) {
                // commitAllowingStateLoss lets the hide go through even if the manager's state has
                // already been saved.
                getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
            }
        }
    }

    // Loads data off the UI thread, then delivers it on the UI thread unless the view is gone.
    @Override
    public void run() {
        if (destroyed.get()) return;
        final Object data = getAsyncData();
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                // Checked a second time because the view may be destroyed while getAsyncData was
                // running.
                if (!destroyed.get()) onAsyncDataLoaded(data);
            }
        });
    }

}
