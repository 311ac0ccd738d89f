/*
 * Shows one of two tip messages, an upgrade tip or a general tip chosen by showUpgrade, with a
 * confirm button and a cancel button. Both buttons close the dialog through onShow, which the
 * dialog overrides to dismiss itself. Confirm then forwards its click to the caller's listener.
 * The dialog draws its own rounded background, which follows the theme's dark-background flag.
 */
package dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.gallery.ui.ViewStyleHelper;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;

import theme.Theme;
import theme.ThemeManager;

import ui.BaseDialog;
import ui.DialogPart;

import app.util2.DensityUtils;

public class TipDialog extends BaseDialog {

    public TipDialog(Context context, boolean showUpgrade, View.OnClickListener listener) {
        super(context);
        footer = new TipView(context, showUpgrade, listener) {

            @Override
            public void onShow() {
                TipDialog.this.dismiss();
            }
        };
    }

    @Override
    protected Drawable createBackground() {
        GradientDrawable drawable = new GradientDrawable();
        // The corner radius is 16 dp converted to pixels for the current screen density.
        drawable.setCornerRadius(DensityUtils.dpToPx(context, 16.0F));
        Theme theme = ThemeManager.getInstance().getTheme();
        // Dark backgrounds get a fixed dark fill; all others get opaque white.
        drawable.setColor(theme.isDarkBackground() ? 0xFF171A21 : 0xFFFFFFFF);
        return drawable;
    }

    @Override
    protected View createContentView() {
        return footer.createView();
    }


    public static class TipView extends DialogPart {
        private final boolean showUpgrade;
        /**
         * Receives the confirm button's view on confirm; when it is null, confirm only closes the
         * dialog.
         */
        final View.OnClickListener listener;

        public TipView(Context context, boolean showUpgrade, View.OnClickListener listener) {
            super(context);
            this.showUpgrade = showUpgrade;
            this.listener = listener;
        }

        private void onConfirmClick(View view) {
            // Closes first, then notifies the listener with the view of the clicked button.
            onShow();
            if (listener != null) {
                listener.onClick(view);
            }
        }

        private void onCancelClick(View view) {
            onShow();
        }

        @Override
        public View createView() {
            View view = LayoutInflater.from(context).inflate(LayoutIds.dialog_tip, null);
            ViewStyleHelper.applyStyle(view);
            ImageView iconView = view.findViewById(IdRes.tip_icon);
            TextView titleView = view.findViewById(IdRes.tip_title);
            TextView summaryView = view.findViewById(IdRes.tip_summary);

            // The flag swaps the icon, title and summary together; the buttons and their handlers
            // are the same in both cases.
            if (showUpgrade) {
                iconView.setImageResource(DrawableRes.ic_tip_upgrade);
                titleView.setText(context.getString(StringIds.upgrade_tip_title));
                summaryView.setText(context.getString(StringIds.upgrade_tip_summary));
            } else {
                iconView.setImageResource(DrawableRes.ic_tip);
                titleView.setText(context.getString(StringIds.tip_title));
                summaryView.setText(context.getString(StringIds.tip_summary));
            }
            view.findViewById(IdRes.dialog_positive).setOnClickListener(v -> onConfirmClick(v));
            view.findViewById(IdRes.dialog_negative).setOnClickListener(v -> onCancelClick(v));
            return view;
        }
    }
}
