package com.prisario.music.activity.base;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.ijoysoftlib.base.BBaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.StatusBarUtils;
import locale.LocaleUtils;
import skin.ThemeController;
import skin.ThemeListener;
import theme.Theme;
import theme.ThemeApplier;

/**
 * Base of the media player screens. It gives them the app's language, the skin (each tagged view
 * of the content is offered to interpretTag when the skin is applied), every event posted on the
 * event bus through onCustomEvent, and a background load: loadData runs
 * loadDataInBackgroundThread off the main thread and hands the result to onDataLoaded.
 */
public abstract class BaseActivity extends BBaseActivity implements ThemeListener, ThemeApplier, CustomEventListener {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean destroyed;
    private boolean multiWindowMode;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrap(newBase));
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        LocaleUtils.onCreate(this, savedInstanceState);
        return false;
    }

    @Override
    protected void onContentViewReady() {
        super.onContentViewReady();
        EventBus.getDefault().register(this);
        ThemeController.getInstance().addListener(this);
    }

    /** The skin is applied once bindView has found the views that screens restyle in onThemeChanged. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mContentView != null) {
            onThemeChanged(ThemeController.getInstance().getTheme());
        }
    }

    /** The multi-window state last reported (or restored by a screen after recreation). */
    public boolean isMultiWindowMode() {
        return multiWindowMode;
    }

    public void setInMultiWindowMode(boolean multiWindowMode) {
        this.multiWindowMode = multiWindowMode;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        multiWindowMode = isInMultiWindowMode;
    }

    /** Every event posted on the bus reaches onCustomEvent on the main thread. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(Object event) {
        onCustomEvent(event);
    }

    @Override
    public void onCustomEvent(Object event) {
    }

    /** Applies the skin: bar styles, then each tagged view of the content through interpretTag. */
    @Override
    public void onThemeChanged(Theme theme) {
        if (theme == null) {
            return;
        }
        StatusBarUtils.setLightStatusBar(this, isUseBlackStatusTextBar(theme));
        StatusBarUtils.setLightNavBar(this, isNavigationBarWhite(theme));
        if (mContentView != null) {
            applyTags(theme, mContentView);
        }
    }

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

    /**
     * Colours a tagged view for the skin; true when handled. Screens handle their own tags; the page ground (as
     * ActivityDownload's), the row and secondary words and links are coloured here.
     */
    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("activityBackgroundColor".equals(tag)) {
            view.setBackground(theme.isLight() ? new ColorDrawable(0xfffafafa) : theme.getBackgroundDrawable());
            return true;
        } else if (("itemTextColor".equals(tag) || "itemTextExtraColor".equals(tag)) && view instanceof TextView) {
            ((TextView) view).setTextColor("itemTextColor".equals(tag) ? theme.getItemTextColor() : theme.getItemTextExtraColor());
            return true;
        } else if ("linkTextColor".equals(tag) && view instanceof TextView) {
            // a link in blue: a darker blue on the light ground, the plain one on the dark
            ((TextView) view).setTextColor(theme.isLight() ? 0xff1565c0 : 0xff2196f3);
            return true;
        }
        return false;
    }

    /** Dark status bar icons on a light skin. */
    protected boolean isUseBlackStatusTextBar(Theme theme) {
        return theme.isLightStatusBar();
    }

    public boolean isNavigationBarWhite(Theme theme) {
        return theme.isLightNavigationBar();
    }

    public void loadData() {
        loadData(null);
    }

    /** Loads in the background; onDataLoaded(extra, result) follows on the main thread. */
    public void loadData(final Object extra) {
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadDataInBackgroundThread(extra);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            onDataLoaded(extra, result);
                        }
                    }
                });
            }
        });
    }

    protected Object loadDataInBackgroundThread(Object extra) {
        return null;
    }

    protected void onDataLoaded(Object extra, Object data) {
    }

    @Override
    protected void onResume() {
        LocaleUtils.onResume(this);
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LocaleUtils.onConfigurationChanged(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ThemeController.getInstance().removeListener(this);
        LocaleUtils.onDestroy(this);
        super.onDestroy();
    }
}
