/*
 * Presents an option dialog with a confirm and a cancel button. The click listener travels through
 * an activity-scoped ViewModel: showWithSelection stores it, and onCreateDialogView reads it back
 * into a field before wiring the buttons. The optional selection callback is handed straight to
 * the new instance through setTabs instead. Confirm dismisses first and then forwards the click to
 * the listener, while cancel only dismisses.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ui.callback.SelectionCallback;

import com.prisario.gallery.base.BaseActivity;

import app.gallery.ui.ViewStyleHelper;

import app.res.LayoutIds;
import app.resources.ViewIds;

import ui.BaseDialogFragment;

public class OptionDialog extends BaseDialogFragment {

    public static OptionDialog show(BaseActivity activity, View.OnClickListener listener) {
        // Passes a null selection callback to setTabs.
        return showWithSelection(activity, listener, null);
    }

    /**
     * Only the click listener goes into the ViewModel; the selection callback is set on this one
     * instance.
     */
    public static OptionDialog showWithSelection(BaseActivity activity, View.OnClickListener callback, SelectionCallback selectionCallback) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ViewModelProvider vmProvider = new ViewModelProvider(activity.getViewModelStore(), factory);
        OptionDialog.OptionViewModel viewModel = vmProvider.get(OptionDialog.OptionViewModel.class);
        viewModel.setListener(callback);
        OptionDialog dialog = new OptionDialog();
        dialog.setTabs(selectionCallback);
        return dialog;
    }

    private View.OnClickListener listener;

    /**
     * The dialog is dismissed before the listener runs, and the listener receives the confirm
     * button as its view.
     */
    private void onConfirmClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    @Override
    protected View onCreateDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ViewModelProvider vmProvider = new ViewModelProvider(activity.getViewModelStore(), factory);
        OptionDialog.OptionViewModel viewModel = vmProvider.get(OptionDialog.OptionViewModel.class);
        // Stays null if show stored no listener, in which case confirm only dismisses.
        listener = viewModel.getListener();

        View dialogView = inflater.inflate(LayoutIds.dialog_option, null);
        ViewStyleHelper.applyStyle(dialogView);
        TextView btnConfirm = dialogView.findViewById(ViewIds.button_confirm);
        TextView btnCancel = dialogView.findViewById(ViewIds.button_close);
        btnConfirm.setOnClickListener(this::onConfirmClick);
        btnCancel.setOnClickListener(this::onCancelClick);
        return dialogView;
    }

    /**
     * Passes the click listener from the static factory to the fragment through the activity's
     * ViewModelStore.
     */
    public static class OptionViewModel extends ViewModel {
        private View.OnClickListener listener;

        public View.OnClickListener getListener() {
            return listener;
        }

        public void setListener(View.OnClickListener listener) {
            this.listener = listener;
        }
    }
}
