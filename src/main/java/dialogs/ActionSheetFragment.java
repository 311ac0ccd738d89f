/*
 * Shows a two-button sheet whose confirm button passes its click on to a caller-supplied listener.
 * newInstance puts the listener in an ActionViewModel scoped to the activity's ViewModelStore.
 * createView fetches that same instance from the same store, so the listener is found even though
 * the fragment is created without arguments. Either button dismisses the sheet first.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;

import com.prisario.base.activity.BActivity;

import ui.BaseDialogFragment;

public class ActionSheetFragment extends BaseDialogFragment {
    private View.OnClickListener clickListener;

    /**
     * Must run before the fragment's view is created, because createView copies whatever listener
     * the shared model holds at that moment.
     */
    public static ActionSheetFragment newInstance(BActivity activity, View.OnClickListener clickListener) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ActionViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), factory).get(ActionViewModel.class);
        viewModel.setClickListener(clickListener);
        return new ActionSheetFragment();
    }

    /**
     * Dismisses before calling out, so the listener runs while the sheet is already closing. It
     * receives the confirm button's view.
     */
    private void onActionClick(View view) {
        dismiss();
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ActionViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), factory).get(ActionViewModel.class);
        clickListener = viewModel.getClickListener();
        View contentView = inflater.inflate(StringIds.dialog_action_sheet, null);
        ViewStyleHelper.applyStyle(contentView);
        contentView.findViewById(IdRes.action_ok).setOnClickListener(this::onActionClick);
        contentView.findViewById(IdRes.action_cancel).setOnClickListener(this::onCancelClick);
        return contentView;
    }

    /**
     * Keeps the listener while the fragment is recreated, because the model lives in the
     * activity's ViewModelStore rather than in the fragment.
     */
    public static class ActionViewModel extends ViewModel {
        private View.OnClickListener clickListener;

        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }
}
