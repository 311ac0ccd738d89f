/*
 * Builds the content view and window setup for the permission-grant dialog shown by
 * ActivityAccredit, as the AccreditController hooks. createView inflates the layout, styles the
 * title, message and button texts, sizes the content panel and hooks the two buttons to the
 * caller's runnables. It also keeps that panel in a field so updateWidth can resize it later.
 * setupWindow configures the system bars and can hide the navigation bar on request. updateWidth
 * does nothing until createView has stored the panel.
 */
package app.music.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.prisario.file.dialog.ActivityAccredit;
import com.prisario.file.entity.OperationParam;

import app.util2.DensityUtils;
import util.DrawableUtils;
import util.ScreenUtils;
import app.util.StatusBarUtils;
import util.ViewUtils;
import app.filedialog.AccreditController;
import app.resources.LayoutRes;
import resources.ResourceIds;
import theme.DialogTheme;
import theme.Theme;
import theme.ThemeManager;

public class AccreditPanelStyle implements AccreditController {

    /**
     * Set by createView and read by updateWidth; null until createView runs.
     */
    private View contentView;

    @Override
    public View createView(ActivityAccredit context, Runnable sureRunnable, Runnable cancelRunnable) {
        View view = LayoutInflater.from(context).inflate(LayoutRes.grantDialog, null);
        contentView = view.findViewById(ResourceIds.grantDialogContent);

        TextView tvMessageGrantDialog = view.findViewById(ResourceIds.grantDialogTitle);
        TextView tvMessage1 = view.findViewById(ResourceIds.grantDialogMessage1);
        TextView tvMessage2 = view.findViewById(ResourceIds.grantDialogMessage2);
        TextView tvMessage3 = view.findViewById(ResourceIds.grantDialogMessage3);
        TextView tvSureGrantDialogOperate = view.findViewById(ResourceIds.grantDialogSure);
        // The confirm button takes the current theme colour with white text, and the cancel button
        // a neutral grey look.
        styleDarkText(tvSureGrantDialogOperate);
        TextView tvCancelGrantDialogOperate = view.findViewById(ResourceIds.grantDialogCancel);
        styleLightText(tvCancelGrantDialogOperate);

        contentView.setBackground(createPanelBackground(context));
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // Panel width is the full screen width minus 32dp; on a 1080px-wide screen at density 3
        // that is 1080 - 96 = 984px.
        params.width = ScreenUtils.getScreenWidth(context, 1.0f) - DensityUtils.dp2px(context, 32.0f);
        contentView.setLayoutParams(params);

        tvMessageGrantDialog.setTextColor(DialogTheme.getInstance().getTitleTextColor());
        tvMessage1.setTextColor(DialogTheme.getInstance().getContentTextColor());
        tvMessage2.setTextColor(DialogTheme.getInstance().getContentTextColor());
        tvMessage3.setTextColor(DialogTheme.getInstance().getContentTextColor());

        // The listeners only run the callbacks; closing the dialog is left to the runnables.
        tvSureGrantDialogOperate.setOnClickListener(v -> sureRunnable.run());
        tvCancelGrantDialogOperate.setOnClickListener(v -> cancelRunnable.run());
        return view;
    }

    @Override
    public void setupWindow(ActivityAccredit activity, OperationParam mOperationParam) {
        StatusBarUtils.prepareWindow(activity);
        StatusBarUtils.configureBars(activity, false, 0, false, 0);
        // Sticky immersive plus hide-navigation keeps the navigation bar hidden until the user
        // swipes it in, when the launch parameters ask for it.
        if (mOperationParam.isHideNavigation()) {
            Window window = activity.getWindow();
            if (window != null) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }


    @Override
    public void updateWidth(ActivityAccredit activity, boolean isLandscape) {
        View v = contentView;
        if (v != null) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            // Uses the same formula as createView, so after rotation the panel follows the new
            // screen width.
            params.width = ScreenUtils.getScreenWidth(activity, 1.0f) - DensityUtils.dp2px(activity, 32.0f);
            v.setLayoutParams(params);
        }
    }

    /**
     * White panel with 12dp rounded corners.
     */
    private Drawable createPanelBackground(Activity activity) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtils.dp2px(activity, 12.0f));
        drawable.setColor(Color.WHITE);
        return drawable;
    }

    /**
     * Protected, so a subclass can swap the cancel-button background without touching createView.
     */
    protected Drawable getNormalBackground() {
        return DrawableUtils.createPressedDrawable(0x0D000000, 0x26000000, 1000.0f);
    }

    /**
     * Normal state uses the theme colour, and the pressed state uses a translucent white tint.
     */
    protected Drawable getThemeBackground(Theme theme) {
        return DrawableUtils.createPressedDrawable(theme.getThemeColor(), 0x33FFFFFF, 1000.0f);
    }


    private void styleLightText(TextView textView) {
        textView.setTextColor(0xB3000000);
        ViewUtils.setBackground(textView, getNormalBackground());
    }

    private void styleDarkText(TextView textView) {
        textView.setTextColor(0xFFFFFFFF);
        ViewUtils.setBackground(textView, getThemeBackground(ThemeManager.getInstance().getCurrentTheme()));
    }
}
