/*
 * Hosts OptionListPanel in a dialog fragment and passes the listener through a ViewModel instead
 * of fragment arguments. newInstance and createContentView both get ListenerHolderViewModel from
 * the activity's ViewModelStore with the same factory and class, so they reach the same instance.
 * That instance lives in the activity's store, outside the fragment itself.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.base.activity.BActivity;

import ui.BaseDialogFragment;

public class OptionListFragment extends BaseDialogFragment {


    public static OptionListFragment newInstance(BActivity activity, OptionListDialog.OnOptionSelectedListener listener) {
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory factory = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.getInstance(
                activity.getApplication());
        // Stores the listener before the fragment exists. A later newInstance on the same activity
        // overwrites it.
        androidx.lifecycle.ViewModel dataViewModel = new androidx.lifecycle.ViewModelProvider(activity.getViewModelStore(), factory).get(ListenerHolderViewModel.class);
        ListenerHolderViewModel viewModel = (ListenerHolderViewModel) dataViewModel;
        viewModel.setListener(listener);
        return new OptionListFragment();
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory factory = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.getInstance(
                activity.getApplication());
        // Same lookup as in newInstance, so the panel receives the stored listener, or null if
        // none was set.
        androidx.lifecycle.ViewModel dataViewModel = new androidx.lifecycle.ViewModelProvider(activity.getViewModelStore(), factory).get(ListenerHolderViewModel.class);
        ListenerHolderViewModel viewModel = (ListenerHolderViewModel) dataViewModel;
        OptionListDialog.OptionListPanel footer = new OptionListDialog.OptionListPanel(activity, viewModel.getListener()) {
            @Override
            public void onShow() {
                OptionListFragment.this.dismiss();
            }
        };

        return footer.createView();
    }


    /**
     * Holds a single listener per activity ViewModelStore. The field is package-visible as well as
     * reachable through the accessors.
     */
    public static class ListenerHolderViewModel extends androidx.lifecycle.ViewModel {
        OptionListDialog.OnOptionSelectedListener listener;

        public OptionListDialog.OnOptionSelectedListener getListener() {
            return listener;
        }

        public void setListener(OptionListDialog.OnOptionSelectedListener listener) {
            this.listener = listener;
        }
    }

}
