/*
 * Base for dialog fragments that maps BDialogFragment hooks to overridable names. It themes the
 * background light or dark, rounds the top corners and tells the first SelectionCallback of show
 * and dismiss. Static helpers share objects between dialogs through BundleUtil, and the whole
 * store is cleared whenever one of these fragments is destroyed. A BaseActivity host is told when
 * the view is created and when the fragment is destroyed.
 */
package ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BDialogFragment;
import com.prisario.gallery.base.BaseActivity;

import dialogs.DetailDialog;

import app.theme.ThemeColors;

import ui.callback.SelectionCallback;

import theme.ThemeManager;

import util.BundleUtil;
import app.util2.DensityUtils;

public abstract class BaseDialogFragment extends BDialogFragment<BActivity> {

    protected SelectionCallback[] tabs;

    // current tab
    protected SelectionCallback currentTab;

    // the attached context (the activity)
    protected Context context;

    @SuppressWarnings("unchecked")
    public static <E> E getShared(String key) {
        // Unchecked cast: a value of another type fails with ClassCastException where the caller
        // assigns it.
        return (E) BundleUtil.get(key, false);
    }

    @SuppressWarnings("unchecked")
    public static <E> E getSharedOr(String key, E value) {
        Object o = BundleUtil.get(key, false);
        // The fallback is used when the key holds nothing.
        Object ret = o == null ? value : o;
        return (E) ret;
    }

    public static void putShared(String key, Object obj) {
        // Null values are dropped, so a stored value cannot be cleared this way.
        if (obj == null) return;
        BundleUtil.put(key, obj);
    }

    public void setTabs(SelectionCallback... tabs) {
        this.tabs = tabs;
        if (tabs != null && tabs.length >= 1)
            currentTab = tabs[0];
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return new ColorDrawable(getBackgroundColor());
    }

    @Override
    public int getBackgroundColor() {
        // The theme must be a ThemeColors, or this cast throws.
        boolean dark = ((ThemeColors) ThemeManager.getInstance().getTheme()).isDark();
        return dark ? DetailDialog.darkColor : DetailDialog.lightColor;
    }

    @Override
    public boolean isCustomStyle() {
        return !isTitleVisible();
    }

    /** The system title of the dialog window; hidden by default. */
    protected boolean isTitleVisible() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration happens before the restore check, so a restored dialog that is dismissed is
        // still added; onDestroy removes it.
        if (this.activity instanceof BaseActivity) ((BaseActivity) activity).addPopup(this);
        // a dialog restored from saved state is dismissed
        if (savedInstanceState != null) {
            try {
                // Exceptions are swallowed, and the super view is returned, so the subclass
                // content is never built.
                dismiss();
            } catch (Exception ignored) {
            }
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return createView(inflater, container, savedInstanceState);
    }

    // The content view. Subclasses override one of these four names; each hands on to the next.
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateDialogView(inflater, container, savedInstanceState);
    }

    protected View onCreateDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null by default, giving no content unless one of the four methods is overridden.
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    protected boolean allowsCancel() {
        return isDialogCancelable();
    }

    /** Back press and outside touch close the dialog. */
    protected boolean isDialogCancelable() {
        // Defaults to BDialogFragment's own rule; the allowsCancel override routes here so
        // subclasses can use this name.
        return super.allowsCancel();
    }

    @Override
    public boolean fillsWidth() {
        return isFullWidth();
    }

    protected boolean isFullWidth() {
        return super.fillsWidth();
    }

    @Override
    public void onDestroy() {
        BundleUtil.clear();
        if (activity instanceof BaseActivity) ((BaseActivity) activity).removePopup(this);
        if (currentTab != null) currentTab.onDismiss();
        super.onDestroy();
    }

    @Override
    protected void setupWindowParams(WindowManager.LayoutParams layoutParams) {
        // The cutout mode is set only on API 28 and up, before delegating.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        super.setupWindowParams(layoutParams);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Runs after super.show, and only for the first tab passed to setTabs.
        if (currentTab != null) currentTab.onShow();
    }

    @Override
    protected float[] getCornerRadii() {
        float radius = DensityUtils.dpToPx(activity, DetailDialog.cornerRadius);
        // Radii come as x,y pairs per corner: the first two corners get the radius and the last
        // two stay square.
        return new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
    }

}
