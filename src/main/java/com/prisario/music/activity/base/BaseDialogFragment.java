package com.prisario.music.activity.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import skin.ThemeController;
import theme.Theme;
import theme.ThemeApplier;

/**
 * Base of the media player's dialogs. The content comes from onCreateView (by default the layout
 * of getLayoutRes); once it exists, each tagged view is offered to interpretTag for the current
 * skin. The window takes getDialogWidth/getDialogHeight and getSoftInputMode when the dialog
 * starts. Two background loads are offered: startLoad (loadInBackground, then onLoadFinished on the
 * main thread) and loadDataAsync (loadData, then onDataLoaded).
 */
public abstract class BaseDialogFragment extends AppCompatDialogFragment implements ThemeApplier {

    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    /** The player screen that shows the dialog (null when shown from another screen). */
    protected BaseActivity activity;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = getDialogStyle();
        if (style != 0) {
            setStyle(STYLE_NO_TITLE, style);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = getLayoutRes();
        return layout == 0 ? super.onCreateView(inflater, container, savedInstanceState) : inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyTags(ThemeController.getInstance().getTheme(), view);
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

    /** Colours a tagged view for the skin; true when handled. Dialogs handle their own tags. */
    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(getDialogBackground());
        Configuration configuration = getResources().getConfiguration();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getDialogWidth(configuration);
        lp.height = getDialogHeight(configuration);
        window.setAttributes(lp);
        window.setSoftInputMode(getSoftInputMode());
    }

    /** Drawn behind the dialog's window: the skin's dialog panel (dialogs with their own panel return transparent). */
    protected Drawable getDialogBackground() {
        Theme theme = ThemeController.getInstance().getTheme();
        return theme != null ? theme.getDialogBackground() : new ColorDrawable(Color.TRANSPARENT);
    }

    /** The fragment manager of the screen that shows this dialog, for the dialogs it opens in turn. */
    protected FragmentManager getHostFragmentManager() {
        return activity != null ? activity.getSupportFragmentManager() : getParentFragmentManager();
    }

    /** Dialogs are drawn dark when the skin's dialogs are not light (Theme.isDialogDayTheme). */
    protected boolean isDarkStyle() {
        Theme theme = ThemeController.getInstance().getTheme();
        return theme != null && !theme.isDialogDayTheme();
    }

    protected int getLayoutRes() {
        return 0;
    }

    /** A theme resource for the dialog, 0 for the default. */
    protected int getDialogStyle() {
        return 0;
    }

    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
    }

    /** 90% of the short side of the screen. */
    protected int getDialogWidth(Configuration configuration) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (Math.min(configuration.screenWidthDp, configuration.screenHeightDp) * density * 0.9f);
    }

    protected int getDialogHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    // ---- background loads ----

    public void startLoad() {
        startLoad(null);
    }

    public void startLoad(final Object id) {
        LOADER.execute(() -> {
            final Object data = loadInBackground(id);
            mainHandler.post(() -> {
                if (isAdded()) {
                    onLoadFinished(id, data);
                }
            });
        });
    }

    protected Object loadInBackground(Object id) {
        return null;
    }

    protected void onLoadFinished(Object id, Object data) {
    }

    public void loadDataAsync() {
        loadDataAsync(null);
    }

    public void loadDataAsync(final Object param) {
        LOADER.execute(() -> {
            final Object data = loadData(param);
            mainHandler.post(() -> {
                if (isAdded()) {
                    onDataLoaded(param, data);
                }
            });
        });
    }

    protected Object loadData(Object param) {
        return null;
    }

    protected void onDataLoaded(Object param, Object data) {
    }

    @Override
    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
