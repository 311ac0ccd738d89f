/*
 * Two-option dialog that hands each tap to a ToggleCallback and closes only when the callback's
 * answer says so. In night mode both option layouts have their color turned off when the view is
 * built.
 */
package dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.module.theme.view.ColorLinearLayout;

import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;

import ui.BaseDialog;
import ui.callback.ToggleCallback;

import theme.ThemeManager;

public class ColorOptionDialog extends BaseDialog implements View.OnClickListener {
    /**
     * May be null; then taps do nothing and the dialog stays open.
     */
    private final ToggleCallback callback;

    public ColorOptionDialog(Context context, ToggleCallback callback) {
        super(context);
        this.callback = callback;
    }


    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(StringIds.dialogColorOption, null);
        ViewStyleHelper.applyStyle(contentView);
        contentView.findViewById(IdRes.colorOptionFirst).setOnClickListener(this);
        contentView.findViewById(IdRes.colorOptionSecond).setOnClickListener(this);
        ColorLinearLayout firstLayout = contentView.findViewById(IdRes.colorOptionFirstLayout);
        ColorLinearLayout secondLayout = contentView.findViewById(IdRes.colorOptionSecondLayout);
        // Checked only when the view is created; a theme change while the dialog is open leaves
        // the layouts as built.
        if(ThemeManager.getInstance().getTheme().isNightMode()){
            firstLayout.setColorEnabled(false);
            secondLayout.setColorEnabled(false);
        }
        return contentView;
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            // The second option asks isLoading, and any other registered click (the first option)
            // asks isEmpty. A true answer dismisses the dialog, and false leaves it showing.
            if (v.getId() == IdRes.colorOptionSecond) {
                if (callback.isLoading())
                    dismiss();
            } else if (callback.isEmpty()) {
                dismiss();
            }
        }
    }

}
