/*
 * Fragment host for IntervalDialog.IntervalPanel. newInstance stores the IntervalListener in an
 * activity-scoped ViewModeModel. onCreateContentView reads it back from the same activity store to
 * build the panel, so the listener is found again when the fragment is recreated with its
 * activity. The panel's onShow is overridden to dismiss this fragment.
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

public class ViewModeFragment extends BaseDialogFragment {

    public static ViewModeFragment newInstance(BActivity activity, IntervalDialog.IntervalListener listener) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ViewModelProvider viewModelProvider = new ViewModelProvider(activity.getViewModelStore(), factory);
        ViewModeModel model = viewModelProvider.get(ViewModeModel.class);
        // There is one slot per activity, so a later newInstance replaces the listener.
        model.setListener(listener);
        return new ViewModeFragment();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ViewModelProvider viewModelProvider = new ViewModelProvider(activity.getViewModelStore(), factory);
        ViewModeModel model = viewModelProvider.get(ViewModeModel.class);
        // onShow skips super and only dismisses the fragment.
        IntervalDialog.IntervalPanel intervalPanel = new IntervalDialog.IntervalPanel(activity, model.getListener()) {
            @Override
            public void onShow() {
                ViewModeFragment.this.dismiss();
            }
        };
        return intervalPanel.createView();
    }

    public static class ViewModeModel extends ViewModel {
        IntervalDialog.IntervalListener listener;

        public IntervalDialog.IntervalListener getListener() {
            return listener;
        }

        public void setListener(IntervalDialog.IntervalListener listener) {
            this.listener = listener;
        }
    }
}
