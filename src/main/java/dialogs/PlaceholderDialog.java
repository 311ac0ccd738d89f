/*
 * Hosts the content view of PermissionSettingsDialog.PermissionSettingsView inside a dialog
 * fragment. The ViewModel has no fields and is only fetched, both in show and in
 * onCreateDialogView. The embedded view's onShow hook is overridden so that it dismisses this
 * fragment.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.prisario.base.activity.BActivity;

import ui.BaseDialogFragment;

public class PlaceholderDialog extends BaseDialogFragment {

    /**
     * The fetched ViewModel is not used beyond being created in the activity's store; the method
     * returns a new instance.
     */
    public static PlaceholderDialog show(BActivity activity) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ViewModelProvider vmProvider = new ViewModelProvider(activity.getViewModelStore(), factory);
        PlaceholderDialog.PlaceholderViewModel viewModel = vmProvider.get(PlaceholderDialog.PlaceholderViewModel.class);
        return new PlaceholderDialog();
    }

    @Override
    protected View onCreateDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ViewModelProvider vmProvider = new ViewModelProvider(activity.getViewModelStore(), factory);
        PlaceholderDialog.PlaceholderViewModel viewModel = vmProvider.get(PlaceholderDialog.PlaceholderViewModel.class);

        // Whenever the settings view invokes onShow, this anonymous subclass closes the
        // surrounding dialog fragment.
        PermissionSettingsDialog.PermissionSettingsView settingsView = new PermissionSettingsDialog.PermissionSettingsView(activity) {
            @Override
            public void onShow() {
                PlaceholderDialog.this.dismiss();
            }
        };
        return settingsView.createView();
    }

    public static class PlaceholderViewModel extends ViewModel {
    }
}
