/*
 * Supplies the layout and window styling for a scope-accredit dialog activity through the
 * ScopeAccreditController callbacks. createView inflates the layout, keeps three child views in
 * fields and wires the cancel and confirm buttons to the caller's runnables. setupWindow later
 * reads those fields to set the background, message colour and a rounded confirm background from
 * the current theme, so it has to run after createView.
 */
package app.browser.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.browser.R;
import com.prisario.file.dialog.ActivityScopeAccredit;
import com.prisario.file.entity.OperationParam;

import app.filedialog.ScopeAccreditController;

import theme.ThemeManager;

import app.theme.ThemeColors;

import common.DialogUtils;
import util.DrawableUtils;
import app.util.StatusBarUtils;

public class BrowserEventHandler implements ScopeAccreditController {
    /**
     * Set by createView and read by setupWindow; these fields stay null until createView has run.
     */
    private View contentView;
    private TextView messageView;
    private TextView confirmView;

    @Override
    public View createView(ActivityScopeAccredit activity, Runnable positiveClick, Runnable negativeClick) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_scope_accredit, null);
        contentView = view.findViewById(R.id.scope_content);
        messageView = view.findViewById(R.id.scope_message);
        TextView cancelView = view.findViewById(R.id.scope_cancel);
        confirmView = view.findViewById(R.id.scope_confirm);
        // The buttons hold no logic of their own and only run the callbacks the caller passed in.
        cancelView.setOnClickListener(view1 -> negativeClick.run());
        confirmView.setOnClickListener(view1 -> positiveClick.run());
        return view;
    }

    @Override
    public void updateWidth(ActivityScopeAccredit activity, boolean landscape) {}

    @Override
    public void setupWindow(ActivityScopeAccredit activity, OperationParam param) {
        DialogUtils.applyDialogStyle(activity);
        ThemeColors theme = (ThemeColors) ThemeManager.getInstance().getStyle();
        // The background and the message colour each choose between two values based on
        // isLightTheme.
        contentView.setBackgroundResource(theme.isLightTheme() ? R.drawable.bg_scope_accredit_light : R.drawable.bg_scope_accredit_dark);
        messageView.setTextColor(theme.isLightTheme() ? 0x80000000 : 0x99FFFFFF);
        confirmView.setBackground(DrawableUtils.createRoundedBackground(theme.getHighlightAccent(), 0x60CCCCCC, 1000.0F));
        StatusBarUtils.setTranslucentBars(activity);
        StatusBarUtils.setStatusBarStyle(activity, false, 0, true, 0);
    }
}
