/*
 * Shows a confirm dialog with cancel and save buttons whose outcome is decided by a
 * ToggleCallback. The static show method stores the callback in an activity-scoped ViewModel, and
 * onCreateDialogView copies it into a field before wiring both buttons to onClick. Each tap asks
 * the callback a question and dismisses only if the answer is true, so the callback can keep the
 * dialog open. Under a dark theme the colouring of both button layouts is turned off.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ui.callback.ToggleCallback;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.module.theme.view.ColorLinearLayout;

import app.gallery.ui.ViewStyleHelper;

import app.res.LayoutIds;
import app.resources.ViewIds;

import theme.ThemeManager;

import ui.BaseDialogFragment;

public class ConfirmDialog2 extends BaseDialogFragment implements View.OnClickListener {

    public static ConfirmDialog2 show(BaseActivity activity, ToggleCallback toggleCallback) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ViewModelProvider vmProvider = new ViewModelProvider(activity.getViewModelStore(), factory);
        ConfirmDialog2.ConfirmViewModel viewModel = vmProvider.get(ConfirmDialog2.ConfirmViewModel.class);
        viewModel.setCallback(toggleCallback);
        return new ConfirmDialog2();
    }

    /**
     * Filled from the ViewModel in onCreateDialogView; while it is null, taps do nothing and the
     * dialog stays open.
     */
    private ToggleCallback callback;

    @Override
    protected View onCreateDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ViewModelProvider vmProvider = new ViewModelProvider(activity.getViewModelStore(), factory);
        ConfirmDialog2.ConfirmViewModel viewModel = vmProvider.get(ConfirmDialog2.ConfirmViewModel.class);
        callback = viewModel.getCallback();

        View view = inflater.inflate(LayoutIds.dialog_confirm, null);
        ViewStyleHelper.applyStyle(view);
        view.findViewById(ViewIds.confirm_cancel).setOnClickListener(this);
        view.findViewById(ViewIds.confirm_save).setOnClickListener(this);

        ColorLinearLayout cancelBtn = view.findViewById(ViewIds.confirm_cancel_layout);
        ColorLinearLayout saveBtn = view.findViewById(ViewIds.confirm_save_layout);
        // Only the dark theme changes the layouts; in other themes they keep their default colour
        // setting.
        if (ThemeManager.getInstance().getTheme().isDarkTheme()) {
            cancelBtn.setColorEnabled(false);
            saveBtn.setColorEnabled(false);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        // Save asks isLoading and any other registered button (cancel) asks isEmpty; for example,
        // tapping save while isLoading returns false leaves the dialog showing.
        if (v.getId() == ViewIds.confirm_save ? callback.isLoading() : callback.isEmpty()) {
            dismiss();
        }
    }

    /**
     * Carries the callback from the static show method to the fragment through the activity's
     * ViewModelStore.
     */
    public static class ConfirmViewModel extends ViewModel {
        private ToggleCallback callback;

        public ToggleCallback getCallback() {
            return callback;
        }

        public void setCallback(ToggleCallback callback) {
            this.callback = callback;
        }
    }
}
