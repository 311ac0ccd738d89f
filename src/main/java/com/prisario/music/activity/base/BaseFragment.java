/*
 * Inflates getLayoutId in onCreateView, lets initView fill it, then registers with the event bus
 * and the skin controller and applies the current skin at once; onDestroyView drops pending
 * main-thread posts and unregisters both. The background load runs on a single thread shared by
 * every BaseFragment, so loads from different fragments run one at a time in the order they were
 * submitted.
 */
package com.prisario.music.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import skin.ThemeController;
import skin.ThemeListener;
import theme.Theme;
import theme.ThemeApplier;

/**
 * Base of the media player's fragments: the content of getLayoutId filled by initView, the skin
 * (tagged views offered to interpretTag, again on each change), every event posted on the event
 * bus through onCustomEvent, and a background load (loadData: loadInBackground, then onDataLoaded
 * on the main thread).
 */
public abstract class BaseFragment extends Fragment implements ThemeListener, ThemeApplier, CustomEventListener {

    /**
     * Static, so one thread serves all instances: a slow loadInBackground delays every other
     * fragment's load queued behind it.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    /**
     * Set only when the host context is a BaseActivity; it stays null otherwise.
     */
    protected BaseActivity activity;
    /**
     * Kept from onCreateView; onThemeChanged does nothing while it is null.
     */
    protected View rootView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
    }

    protected abstract int getLayoutId();

    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // initView runs before the skin is applied below, so tags it sets on views are coloured in
        // this same pass.
        initView(rootView, inflater, savedInstanceState);
        EventBus.getDefault().register(this);
        ThemeController.getInstance().addListener(this);
        // Applies the current skin now instead of waiting for the next change.
        onThemeChanged(ThemeController.getInstance().getTheme());
        return rootView;
    }

    /**
     * Subscribing to Object makes the bus deliver every posted event type here, on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(Object event) {
        onCustomEvent(event);
    }

    @Override
    public void onCustomEvent(Object event) {
    }

    @Override
    public void onThemeChanged(Theme theme) {
        if (theme != null && rootView != null) {
            applyTags(theme, rootView);
        }
    }

    /**
     * Depth-first, parent before children; the result of interpretTag is ignored, so children are
     * visited even when the parent's tag was handled.
     */
    private void applyTags(Theme theme, View view) {
        Object tag = view.getTag();
        if (tag != null) {
            interpretTag(theme, tag, view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTags(theme, group.getChildAt(i));
            }
        }
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        return false;
    }

    public void loadData() {
        loadData(null);
    }

    public void loadData(final Object extra) {
        LOADER.execute(() -> {
            final Object data = loadInBackground(extra);
            // The result is handed back through the main-thread handler so onDataLoaded may touch
            // views.
            mainHandler.post(() -> {
                // The fragment can be detached before the load ends; the result is then dropped.
                if (isAdded()) {
                    onDataLoaded(extra, data);
                }
            });
        });
    }

    protected Object loadInBackground(Object extra) {
        return null;
    }

    protected void onDataLoaded(Object extra, Object data) {
    }

    @Override
    public void onDestroyView() {
        // Drops results already posted but not yet delivered; a load still running posts later,
        // and that post is then stopped by the isAdded check.
        mainHandler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ThemeController.getInstance().removeListener(this);
        super.onDestroyView();
    }
}
