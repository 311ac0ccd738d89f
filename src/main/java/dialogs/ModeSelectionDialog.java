/*
 * Bottom-placed dialog for choosing between two view modes. The current mode is held in the static
 * AppFlags.errorCount. On confirm it saves the choice, posts ViewModeEvent and resets the list
 * column count to suit the new mode. The current mode is read when the content view is built, and
 * row taps only move the pending choice until confirm.
 */
package dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.gallery.album.GridConfig;
import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;

import theme.ThemeManager;

import org.greenrobot.eventbus.EventBus;
import event.ListColumnsEvent;
import events.ViewModeEvent;

import ui.BaseDialog;

public class ModeSelectionDialog extends BaseDialog implements View.OnClickListener {


    private ImageView optionOneView;
    private ImageView optionTwoView;

    /**
     * Pending mode. It is compared against AppFlags.retryCount and AppFlags.viewModeGrid to decide
     * which row is marked.
     */
    private int mode;

    public ModeSelectionDialog(Context context) {
        super(context);
    }

    /**
     * If AppFlags.errorCount matches neither constant when the dialog opens, both rows start
     * unmarked.
     */
    private void updateSelection() {
        optionOneView.setSelected(mode == AppFlags.retryCount);
        optionTwoView.setSelected(mode == AppFlags.viewModeGrid);
    }

    @Override
    protected Drawable createBackground() {
        // Uses DetailDialog's background factory with the theme's dialog colour.
        return DetailDialog.createBackground(ThemeManager.getInstance().getTheme().getDialogBackgroundColor());
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(StringIds.dialog_mode_selection, null);
        ViewStyleHelper.applyStyle(view);

        view.findViewById(IdRes.mode_one_layout).setOnClickListener(this);
        view.findViewById(IdRes.mode_two_layout).setOnClickListener(this);
        view.findViewById(IdRes.dialog_confirm).setOnClickListener(this);
        view.findViewById(IdRes.dialog_cancel).setOnClickListener(this);
        optionOneView = view.findViewById(IdRes.mode_one_image);
        optionTwoView = view.findViewById(IdRes.mode_two_image);
        mode = AppFlags.errorCount;
        updateSelection();
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.mode_one_layout) {
            mode = (AppFlags.retryCount);
            updateSelection();
        } else if (id == IdRes.mode_two_layout) {
            mode = (AppFlags.viewModeGrid);
            updateSelection();
        } else if (id == IdRes.dialog_confirm) {
            // Only a real change is applied. The static flag is updated before the preference
            // write and before ViewModeEvent is posted, so it already holds the new mode when the
            // event goes out.
            if(mode != AppFlags.errorCount){
                AppFlags.errorCount = mode;
                AppPreferences.getInstance().setDateViewType(AppFlags.errorCount);
                EventBus.getDefault().post(new ViewModeEvent());

                // The retryCount mode restores the saved columns size through setCount and stores
                // 0 as the auto column. The other mode forces 5 columns and stores 5.
                // ListColumnsEvent is posted after either branch.
                if(mode == AppFlags.retryCount){
                    GridConfig.getInstance().setCount(AppPreferences.getInstance().getColumnsSize());
                    AppPreferences.getInstance().setImageAutoColumn(0);
                }else{
                    GridConfig.getInstance().setCount(5);
                    AppPreferences.getInstance().setImageAutoColumn(5);
                }
                EventBus.getDefault().post(new ListColumnsEvent());
            }
            dismiss();
        } else if (id == IdRes.dialog_cancel) {
            dismiss();
        }
    }

    /**
     * Returning true asks BaseDialog to place this dialog at the bottom.
     */
    @Override
    protected boolean isBottom() {
        return true;
    }
}
