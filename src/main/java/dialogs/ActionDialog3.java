/*
 * Shows a centered dialog that cannot be cancelled and has one wired control, a confirm button.
 * Tapping it closes the dialog and then passes the tap on to the listener given at construction.
 * BaseDialog reads the overridden hooks for content, cancel behaviour, width and gravity.
 */
package dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.res.IdRes;
import app.res.StringIds;

import theme.ThemeManager;

import app.util2.DensityUtils;
import util.DrawableUtils;
import util.ScreenUtils;

import ui.BaseDialog;

public class ActionDialog3 extends BaseDialog {
    private final View.OnClickListener clickListener;

    public ActionDialog3(Context context, View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
    }

    /**
     * Dismisses before calling back, so the listener runs after the dialog has started closing.
     * With a null listener the tap only closes the dialog.
     */
    private void handleClick(View deleteButton) {
        dismiss();
        if (this.clickListener != null) {
            this.clickListener.onClick(deleteButton);
        }
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(this.context).inflate(StringIds.dialog_action, null);
        View deleteButton = (TextView) contentView.findViewById(IdRes.dialog_confirm);
        // Rounded background built from the theme's accent colour, a fixed second colour constant,
        // and a corner radius of 100dp converted to pixels.
        deleteButton.setBackground(DrawableUtils.createRoundedDrawable(ThemeManager.getInstance().getTheme().getAccentColor(), -1275068417, DensityUtils.dpToPx(this.context, 100.0f)));
        deleteButton.setOnClickListener(view -> handleClick(view));
        return contentView;
    }

    /**
     * Returning false here and in isCanceledOnTouchOutside leaves the confirm button as the shown
     * way to close the dialog.
     */
    @Override
    protected boolean isCancelable() {
        return false;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    protected int getWidth() {
        // Leaves 88dp of width unused. For example, on a 1080 px screen where dpToPx turns 88dp
        // into 264 px, the dialog is 816 px wide.
        return ScreenUtils.getScreenWidth(this.context) - DensityUtils.dpToPx(this.context, 88.0f);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }
}
