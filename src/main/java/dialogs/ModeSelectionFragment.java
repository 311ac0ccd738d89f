/*
 * Fragment form of the same two-mode chooser: same layout, a pending mode in a field, and a
 * confirm path that writes AppFlags.errorCount and the date view type preference, then posts
 * ViewModeEvent and ListColumnsEvent. Unlike ModeSelectionDialog, it applies the column count
 * through GridConfig.setMode rather than setCount.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.gallery.album.GridConfig;
import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;

import org.greenrobot.eventbus.EventBus;
import event.ListColumnsEvent;
import events.ViewModeEvent;

import ui.BaseDialogFragment;

public class ModeSelectionFragment extends BaseDialogFragment implements View.OnClickListener {

    public static ModeSelectionFragment newInstance() {
        return new ModeSelectionFragment();
    }

    private ImageView optionOneView;
    private ImageView optionTwoView;

    /**
     * Re-read from AppFlags.errorCount each time the content view is created. A rebuilt view
     * therefore starts from the saved mode, not from the last unconfirmed tap.
     */
    private int mode;

    private void updateSelection() {
        optionOneView.setSelected(mode == AppFlags.retryCount);
        optionTwoView.setSelected(mode == AppFlags.viewModeGrid);
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View view = layoutInflater.inflate(StringIds.dialog_mode_selection, null);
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
            // Confirming an unchanged mode skips all writes and events and only dismisses.
            if(mode != AppFlags.errorCount){
                AppFlags.errorCount = mode;
                AppPreferences.getInstance().setDateViewType(AppFlags.errorCount);
                EventBus.getDefault().post(new ViewModeEvent());
                // The retryCount mode takes its column count from the saved columns size and
                // stores 0 as the auto column. The other mode uses a fixed 5 for both.
                if(mode == AppFlags.retryCount){
                    GridConfig.getInstance().setMode(AppPreferences.getInstance().getColumnsSize());
                    AppPreferences.getInstance().setImageAutoColumn(0);
                }else{
                    GridConfig.getInstance().setMode(5);
                    AppPreferences.getInstance().setImageAutoColumn(5);
                }
                EventBus.getDefault().post(new ListColumnsEvent());
            }
            dismiss();
        } else if (id == IdRes.dialog_cancel) {
            dismiss();
        }
    }
}
