/*
 * Builds and styles the authorization dialog for ActivityAccredit. createView inflates the layout,
 * themes the confirm button and wires the confirm and cancel buttons to the given callbacks.
 * setupWindow then applies the dialog style, the content background and the bar styling.
 * setupWindow uses the content view stored by createView, so createView must run first on the same
 * instance; otherwise actionView is null.
 */
package app.gallery.album;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.filedialog.AccreditController;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.StringIds;

import theme.Theme;
import theme.ThemeManager;

import app.theme.ThemeColors;

import app.util2.DensityUtils;
import common.DialogUtils;
import util.DrawableUtils;
import app.util.StatusBarUtils;

import com.prisario.file.dialog.ActivityAccredit;
import com.prisario.file.entity.OperationParam;

public class StatisticsListener implements AccreditController {
    private View actionView;

    /**
     * onConfirm runs on confirm and onCancel runs on cancel. actionView is stored here for
     * setupWindow.
     */
    @Override
    public View createView(ActivityAccredit activityAccredit, Runnable onConfirm, Runnable onCancel) {
        View view = LayoutInflater.from(activityAccredit).inflate(StringIds.accredit_dialog, null);
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        this.actionView = view.findViewById(IdRes.accredit_content);
        // Confirm button background built from the current theme colour; the last argument is
        // 100dp converted to pixels for this activity's density.
        Drawable shapeDrawable = DrawableUtils.createShapeDrawable(theme.getThemeColor(), -1275068417,
                DensityUtils.dp2px(activityAccredit, 100.0f));
        TextView textView = view.findViewById(IdRes.accredit_confirm);
        textView.setBackground(shapeDrawable);
        textView.setOnClickListener(v -> onConfirm.run());
        view.findViewById(IdRes.accredit_cancel).setOnClickListener(v -> onCancel.run());
        return view;
    }

    /**
     * Width is left to the layout; nothing changes whatever forced is.
     */
    @Override
    public void updateWidth(ActivityAccredit activityAccredit, boolean forced) {
    }

    @Override
    public void setupWindow(ActivityAccredit activityAccredit, OperationParam operationParam) {
        DialogUtils.applyDialogStyle(activityAccredit);
        ThemeColors themeColors = (ThemeColors) ThemeManager.getInstance().getCurrentTheme();
        // Chooses the dark or light content drawable from the current theme; the cast requires the
        // theme to be a ThemeColors.
        this.actionView.setBackgroundResource(themeColors.isDarkTheme() ? DrawableRes.accredit_bg_dark : DrawableRes.accredit_bg_light);
        StatusBarUtils.setTranslucentBars(activityAccredit);
        StatusBarUtils.setBarStyle(activityAccredit, false, 0, true, 0);
    }
}
